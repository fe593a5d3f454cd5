// Stand-in for the IDE host platform: a dialog around a given panel, with a Close button.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class DialogBuilder {
  private final Project myProject;
  private final List<Disposable> myDisposables = new ArrayList<Disposable>();
  private String myTitle;
  private JComponent myCenterPanel;
  private JComponent myPreferredFocusComponent;
  private boolean myCloseButton;

  public DialogBuilder(Project project) {
    myProject = project;
  }

  public void setTitle(String title) {
    myTitle = title;
  }

  /**
   * The key is ignored in this stub; the platform uses it to remember the dialog's size and place.
   */
  public void setDimensionServiceKey(String key) {
  }

  public void addDisposable(Disposable disposable) {
    myDisposables.add(disposable);
  }

  public void setCenterPanel(JComponent centerPanel) {
    myCenterPanel = centerPanel;
  }

  public void setPreferedFocusComponent(JComponent component) {
    myPreferredFocusComponent = component;
  }

  public void addCloseButton() {
    myCloseButton = true;
  }

  /**
   * Shows the dialog modally; in unit-test mode it closes at once. The disposables added go with it.
   */
  public int show() {
    try {
      if (!ApplicationManager.getApplication().isUnitTestMode() && !GraphicsEnvironment.isHeadless()) {
        final JDialog dialog = new JDialog((Frame)null, myTitle, true);
        dialog.getContentPane().add(myCenterPanel, BorderLayout.CENTER);
        if (myCloseButton) {
          JButton close = new JButton("Close");
          close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              dialog.dispose();
            }
          });
          JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
          buttons.add(close);
          dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        }
        dialog.pack();
        if (myPreferredFocusComponent != null) myPreferredFocusComponent.requestFocusInWindow();
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
      }
      // This stub always returns Cancel; the platform returns the exit code the dialog closed
      // with.
      return DialogWrapper.CANCEL_EXIT_CODE;
    }
    finally {
      for (Disposable disposable : myDisposables) {
        Disposer.dispose(disposable);
      }
    }
  }
}
