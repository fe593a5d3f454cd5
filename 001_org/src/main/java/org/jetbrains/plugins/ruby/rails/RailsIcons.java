/*
 * Holds the icons the Rails support shows, each loaded once from a classpath resource when the
 * class is first used; the private constructor keeps it from being instantiated.
 */
package org.jetbrains.plugins.ruby.rails;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class RailsIcons {
  public static final Icon EXPLICIT_ICON_DB_ASSOC_FIELD = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/dbAssocField.png");
  public static final Icon ERROR_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/error.png");
  public static final Icon GENERATOR_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/rails/generator.png");

  private RailsIcons() {
  }
}
