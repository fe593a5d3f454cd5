/*
 * Holds the icon for an active RSpec example node, loaded once from the plug-in resources.
 */
package org.jetbrains.plugins.ruby.rspec;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class RSpecIcons {
  public static final Icon EXAMPLE_ACTIVE_NODE_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rspec/example.png");

  private RSpecIcons() {
  }
}
