/*
 * Holds the Ruby file and method node icons, each loaded once from the plug-in resources when the
 * class loads.
 */
package org.jetbrains.plugins.ruby.ruby;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class RubyIcons {
  public static final Icon RUBY_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby.png");
  public static final Icon RUBY_METHOD_NODE = IconLoader.getIcon("/org/jetbrains/plugins/ruby/method.png");

  private RubyIcons() {
  }
}
