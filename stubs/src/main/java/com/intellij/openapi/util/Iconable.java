// Stand-in for the IDE host platform: something with an icon.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
  int ICON_FLAG_OPEN = 0x0002;
  int ICON_FLAG_CLOSED = 0x0004;

  Icon getIcon(int flags);
}
