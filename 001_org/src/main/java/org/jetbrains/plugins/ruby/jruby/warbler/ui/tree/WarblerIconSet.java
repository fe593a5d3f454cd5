/*
 * Holds the shared icons for web-root folders and the files inside them.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.ui.tree;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class WarblerIconSet {
  public static final Icon WEB_INF_ICON = IconLoader.getIcon("/icons/webRoot.png");
  public static final Icon WEB_INF_FILE = IconLoader.getIcon("/icons/webRootFile.png");

  /**
   * Private so the holder is never instantiated.
   */
  private WarblerIconSet() {
  }
}
