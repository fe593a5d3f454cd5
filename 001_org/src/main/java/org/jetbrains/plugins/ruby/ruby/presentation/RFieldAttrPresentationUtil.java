/*
 * Holds three shared icons, loaded from classpath resource paths when the class is first
 * initialized; the private constructor keeps it from being instantiated.
 */
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

/**
 * The icons of attribute readers, writers and accessors.
 */
public class RFieldAttrPresentationUtil {
  public static final Icon ATTR_READER_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/attrReader.png");
  public static final Icon ATTR_WRITER_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/attrWriter.png");
  public static final Icon ATTR_ACCESSOR_ICON = IconLoader.getIcon("/org/jetbrains/plugins/ruby/ruby/attrAccessor.png");

  private RFieldAttrPresentationUtil() {
  }
}
