// Stand-in for the IDE host platform: icons from the class path; a path that is not there gives an empty icon.
package com.intellij.openapi.util;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.net.URL;

public class IconLoader {
  private IconLoader() {
  }

  public static Icon findIcon(String path) {
    return getIcon(path);
  }

  public static Icon getIcon(String path) {
    final URL url = IconLoader.class.getResource(path);
    return url == null ? new ImageIcon() : new ImageIcon(url);
  }
}
