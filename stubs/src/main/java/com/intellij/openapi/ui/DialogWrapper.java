// Stand-in for the IDE host platform: a modal dialog with OK and Cancel around the panel a subclass makes. In unit-test
// mode show() does not block: the dialog closes at once with the exit code set by setTestExitCode, through its OK action
// when that is OK (and cancelled when OK is disabled).
package com.intellij.openapi.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.Function;
import org.jetbrains.annotations.Nullable;

import javax.swing.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.ActionListener;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;

  private static int ourTestExitCode = OK_EXIT_CODE;
  private static final List<DialogWrapper> ourOpenDialogs = new CopyOnWriteArrayList<DialogWrapper>();
  private static Function<DialogWrapper, Integer> ourTestHandler;

  private final Component myParent;
  private JDialog myDialog;
  private String myTitle = "";
  private JComponent myCenterPanel;
  private int myExitCode = CANCEL_EXIT_CODE;
  private final JLabel myErrorLabel = new JLabel();
  private final Disposable myDisposable = new Disposable() {
    public void dispose() {
    }
  };
  private final Action myOKAction = new AbstractAction("OK") {
    public void actionPerformed(ActionEvent e) {
      doOKAction();
    }
  };
  private final Action myCancelAction = new AbstractAction("Cancel") {
    public void actionPerformed(ActionEvent e) {
      doCancelAction();
    }
  };
  private final Action myHelpAction = new AbstractAction("Help") {
    public void actionPerformed(ActionEvent e) {
      doHelpAction();
    }
  };

  protected DialogWrapper(@Nullable Project project) {
    this(project, true);
  }

  protected DialogWrapper(@Nullable Project project, boolean canBeParent) {
    this((Component)null, canBeParent);
  }

  protected DialogWrapper(boolean canBeParent) {
    this((Project)null, canBeParent);
  }

  protected DialogWrapper(Component parent, boolean canBeParent) {
    myParent = parent;
    ourOpenDialogs.add(this);
  }

  /**
   * Whether a dialog is open: made and not yet closed. It is modal, so work started then is modal too.
   */
  public static boolean hasOpenDialogs() {
    return !ourOpenDialogs.isEmpty();
  }

  /**
   * The exit code that dialogs give in unit-test mode; returns the one before.
   */
  public static int setTestExitCode(int exitCode) {
    final int previous = ourTestExitCode;
    ourTestExitCode = exitCode;
    return previous;
  }

  @Nullable
  /**
   * What dialogs do in unit-test mode in place of a user: handed the dialog, it gives the exit code (none: the test exit
   * code); returns the one before.
   */
  public static Function<DialogWrapper, Integer> setTestHandler(@Nullable Function<DialogWrapper, Integer> handler) {
    final Function<DialogWrapper, Integer> previous = ourTestHandler;
    ourTestHandler = handler;
    return previous;
  }

  protected abstract JComponent createCenterPanel();

  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return null;
  }

  public void setTitle(String title) {
    myTitle = title;
    if (myDialog != null) {
      myDialog.setTitle(title);
    }
  }

  public void setOKButtonText(String text) {
    myOKAction.putValue(Action.NAME, text);
  }

  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction()};
  }

  protected Action getOKAction() {
    return myOKAction;
  }

  protected Action getCancelAction() {
    return myCancelAction;
  }

  protected Action getHelpAction() {
    return myHelpAction;
  }

  protected void doHelpAction() {
  }

  public void setOKActionEnabled(boolean enabled) {
    myOKAction.setEnabled(enabled);
  }

  /**
   * Shows the error below the panel; null hides it.
   */
  protected void setErrorText(@Nullable String text) {
    myErrorLabel.setText(text);
    myErrorLabel.setVisible(text != null);
  }

  /**
   * Disposed when the dialog closes.
   */
  public Disposable getDisposable() {
    return myDisposable;
  }

  public boolean isShowing() {
    return myDialog != null && myDialog.isShowing();
  }

  @Nullable
  protected String getDimensionServiceKey() {
    return null;
  }

  protected void init() {
    myCenterPanel = createCenterPanel();
  }

  /**
   * The root pane of the dialog's window while it shows, else null.
   */
  @Nullable
  public JRootPane getRootPane() {
    return myDialog != null ? myDialog.getRootPane() : null;
  }

  public Container getContentPane() {
    return myCenterPanel;
  }

  public void show() {
    final Application application = ApplicationManager.getApplication();
    if (application != null && application.isUnitTestMode()) {
      final int exitCode = ourTestHandler != null ? ourTestHandler.fun(this) : ourTestExitCode;
      // OK is pressed, when it is enabled: the dialog's own OK action runs
      if (exitCode == OK_EXIT_CODE) {
        if (myOKAction.isEnabled()) {
          doOKAction();
        }
        else {
          close(CANCEL_EXIT_CODE);
        }
      }
      else {
        close(exitCode);
      }
      return;
    }
    myDialog = new JDialog(myParent == null ? null : SwingUtilities.getWindowAncestor(myParent), myTitle, Dialog.ModalityType.APPLICATION_MODAL);
    // closing the window is Cancel
    myDialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    myDialog.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        doCancelAction();
      }
    });
    final JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    JButton ok = null;
    for (Action action : createActions()) {
      final JButton button = new JButton(action);
      // an action's name marks its mnemonic with &
      final String text = button.getText();
      final int mnemonic = text == null ? -1 : text.indexOf('&');
      if (mnemonic >= 0 && mnemonic + 1 < text.length()) {
        button.setText(text.substring(0, mnemonic) + text.substring(mnemonic + 1));
        button.setMnemonic(text.charAt(mnemonic + 1));
      }
      if (action == myOKAction) {
        ok = button;
      }
      buttons.add(button);
    }
    myErrorLabel.setForeground(Color.RED);
    myErrorLabel.setVisible(myErrorLabel.getText() != null);
    final JPanel south = new JPanel(new BorderLayout());
    south.add(myErrorLabel, BorderLayout.NORTH);
    south.add(buttons, BorderLayout.SOUTH);
    final JPanel content = new JPanel(new BorderLayout());
    if (myCenterPanel != null) {
      content.add(myCenterPanel, BorderLayout.CENTER);
    }
    content.add(south, BorderLayout.SOUTH);
    myDialog.setContentPane(content);
    myDialog.getRootPane().setDefaultButton(ok);
    myDialog.pack();
    myDialog.setLocationRelativeTo(myParent);
    if (getPreferredFocusedComponent() != null) {
      getPreferredFocusedComponent().requestFocusInWindow();
    }
    myDialog.setVisible(true);
  }

  protected void doOKAction() {
    close(OK_EXIT_CODE);
  }

  public void doCancelAction() {
    close(CANCEL_EXIT_CODE);
  }

  public void close(int exitCode) {
    myExitCode = exitCode;
    if (myDialog != null) {
      myDialog.dispose();
    }
    dispose();
  }

  protected void dispose() {
    ourOpenDialogs.remove(this);
    Disposer.dispose(myDisposable);
  }

  public int getExitCode() {
    return myExitCode;
  }

  public boolean isOK() {
    return myExitCode == OK_EXIT_CODE;
  }
}
