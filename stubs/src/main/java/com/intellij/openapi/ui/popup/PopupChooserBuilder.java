// Stand-in for the IDE host platform: a popup that offers a list; a double click or Enter on an item closes it and runs
// the callback with that item selected.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.ui.awt.RelativePoint;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JScrollPane;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class PopupChooserBuilder {
  private final JList myList;
  private String myTitle;
  private Runnable myCallback;

  public PopupChooserBuilder(JList list) {
    myList = list;
  }

  public PopupChooserBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  public PopupChooserBuilder setItemChoosenCallback(Runnable callback) {
    myCallback = callback;
    return this;
  }

  public JBPopup createPopup() {
    final JDialog dialog = new JDialog();
    dialog.setTitle(myTitle);
    dialog.add(new JScrollPane(myList));
    dialog.pack();
    myList.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          choose(dialog);
        }
      }
    });
    myList.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
          choose(dialog);
        }
      }
    });
    return new JBPopup() {
      // The point is ignored here, as are the component's place, data context and editor below.
      // The platform chooser shows a popup at that place, not a separate dialog.
      public void show(RelativePoint point) {
        dialog.setVisible(true);
      }

      public void showUnderneathOf(Component component) {
        dialog.setLocationRelativeTo(component);
        dialog.setVisible(true);
      }

      public void showInBestPositionFor(DataContext dataContext) {
        dialog.setVisible(true);
      }

      public void showInBestPositionFor(Editor editor) {
        dialog.setVisible(true);
      }

      public void cancel() {
        dialog.dispose();
      }

      public boolean isVisible() {
        return dialog.isVisible();
      }

      public void dispose() {
        dialog.dispose();
      }
    };
  }

  private void choose(JDialog dialog) {
    dialog.dispose();
    if (myCallback != null && myList.getSelectedValue() != null) {
      myCallback.run();
    }
  }
}
