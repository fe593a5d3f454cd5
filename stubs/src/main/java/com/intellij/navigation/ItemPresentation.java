// Stand-in for the IDE host platform: how an element is shown in a list or tree.
package com.intellij.navigation;

import javax.swing.Icon;

public interface ItemPresentation {
  String getPresentableText();

  String getLocationString();

  Icon getIcon(boolean open);
}
