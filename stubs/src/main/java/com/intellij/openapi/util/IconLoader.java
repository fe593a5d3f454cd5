// Stand-in for the IDE host platform: icons from the class path; a path that is not there gives an empty icon.
package com.intellij.openapi.util;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.net.URL;

public class IconLoader {
  // not an ImageIcon: Swing cannot grey out an ImageIcon without an image (a disabled menu item's icon)
  private static final Icon EMPTY = new Icon() {
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
      return 0;
    }

    public int getIconHeight() {
      return 0;
    }
  };

  private IconLoader() {
  }

  public static Icon findIcon(String path) {
    return getIcon(path);
  }

  public static Icon getIcon(String path) {
    final URL url = IconLoader.class.getResource(path);
    return url == null ? EMPTY : new ImageIcon(url);
  }
}
