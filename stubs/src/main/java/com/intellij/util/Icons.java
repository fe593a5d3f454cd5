// Stand-in for the IDE host platform: the host's common icons (blank placeholders).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;
import javax.swing.Icon;

public interface Icons {
  Icon ADD_ICON = IconLoader.getIcon("/general/add.png");
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.png");
  Icon DUPLICATE_ICON = IconLoader.getIcon("/actions/copy.png");
  Icon LIBRARY_ICON = IconLoader.getIcon("/nodes/ppLib.png");
  Icon PARAMETER_ICON = IconLoader.getIcon("/nodes/parameter.png");
  Icon PROJECT_ICON = IconLoader.getIcon("/icon_small.png");
  Icon PROPERTIES_ICON = IconLoader.getIcon("/actions/properties.png");
  Icon SELECT_ALL_ICON = IconLoader.getIcon("/actions/selectall.png");
  Icon UNSELECT_ALL_ICON = IconLoader.getIcon("/actions/unselectall.png");
  Icon SYNCHRONIZE_ICON = IconLoader.getIcon("/actions/sync.png");
  Icon WEB_ICON = IconLoader.getIcon("/nodes/web.png");
}
