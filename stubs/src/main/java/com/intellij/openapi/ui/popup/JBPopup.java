// Stand-in for the IDE host platform: a popup.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;
import java.awt.Component;

public interface JBPopup extends Disposable {
  void show(RelativePoint point);

  void showUnderneathOf(Component component);

  void showInBestPositionFor(DataContext dataContext);

  void showInBestPositionFor(Editor editor);

  void cancel();

  boolean isVisible();
}
