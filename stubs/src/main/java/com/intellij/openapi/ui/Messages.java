// Stand-in for the IDE host platform: message boxes through JOptionPane. In unit-test mode or without a display they do
// not block: questions give the answer set by setTestAnswer, and messages go to the log.
package com.intellij.openapi.ui;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import java.awt.Component;

public class Messages {
  public static final int YES = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;
  public static final int OK = 0;

  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.ui.Messages");
  private static int ourTestAnswer = YES;
  private static String ourTestInputAnswer;
  private static String ourLastMessage;

  private Messages() {
  }

  /**
   * The text of the last message shown in unit-test mode.
   */
  public static String getLastTestMessage() {
    return ourLastMessage;
  }

  /**
   * The answer that questions give in unit-test mode; returns the one before.
   */
  public static int setTestAnswer(int answer) {
    final int previous = ourTestAnswer;
    ourTestAnswer = answer;
    return previous;
  }

  /**
   * The text that input dialogs give in unit-test mode (null: cancelled); returns the one before.
   */
  public static String setTestInputAnswer(String answer) {
    final String previous = ourTestInputAnswer;
    ourTestInputAnswer = answer;
    return previous;
  }

  private static boolean isInteractive() {
    final Application application = ApplicationManager.getApplication();
    return application != null && !application.isUnitTestMode() && !application.isHeadlessEnvironment();
  }

  public static Icon getQuestionIcon() {
    return UIManager.getIcon("OptionPane.questionIcon");
  }

  public static Icon getWarningIcon() {
    return UIManager.getIcon("OptionPane.warningIcon");
  }

  public static Icon getErrorIcon() {
    return UIManager.getIcon("OptionPane.errorIcon");
  }

  public static void showErrorDialog(Project project, String message, String title) {
    if (!isInteractive()) {
      LOG.warn(title + ": " + message);
      ourLastMessage = message;
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
  }

  /**
   * The index of the value chosen, -1 when cancelled; in unit-test mode the test answer.
   */
  public static int showChooseDialog(String message, String title, String[] values, String initialValue, Icon icon) {
    if (!isInteractive()) {
      return ourTestAnswer;
    }
    final Object chosen = JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, values, initialValue);
    return chosen == null ? -1 : java.util.Arrays.asList(values).indexOf(chosen);
  }

  public static void showErrorDialog(String message, String title) {
    showErrorDialog((Project)null, message, title);
  }

  /**
   * The text entered, null when cancelled; in unit-test mode the test input answer.
   */
  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    if (!isInteractive()) {
      return ourTestInputAnswer;
    }
    return (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, null);
  }

  /**
   * The text entered, starting from the initial value; null when cancelled; in unit-test mode the test input answer.
   */
  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue,
                                       InputValidator validator) {
    if (!isInteractive()) {
      return ourTestInputAnswer;
    }
    return (String)JOptionPane.showInputDialog(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
  }

  public static void showInfoMessage(String message, String title) {
    if (!isInteractive()) {
      LOG.info(title + ": " + message);
      ourLastMessage = message;
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE);
  }

  public static void showMessageDialog(Project project, String message, String title, Icon icon) {
    showMessageDialog(message, title, icon);
  }

  public static int showYesNoDialog(String message, String title, Icon icon) {
    return showYesNoDialog((Component)null, message, title, icon);
  }

  public static int showOkCancelDialog(Component parent, String message, String title, Icon icon) {
    return showOkCancelDialog(message, title, icon);
  }

  public static int showYesNoDialog(Project project, String message, String title, Icon icon) {
    return showYesNoDialog((Component)null, message, title, icon);
  }

  public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
    if (!isInteractive()) {
      return ourTestAnswer;
    }
    final int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return answer == JOptionPane.YES_OPTION ? YES : NO;
  }

  public static int showYesNoCancelDialog(Component parent, String message, String title, Icon icon) {
    if (!isInteractive()) {
      return ourTestAnswer;
    }
    final int answer = JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return answer == JOptionPane.YES_OPTION ? YES : answer == JOptionPane.NO_OPTION ? NO : CANCEL;
  }


  public static Icon getInformationIcon() {
    return UIManager.getIcon("OptionPane.informationIcon");
  }

  public static void showMessageDialog(String message, String title, Icon icon) {
    if (!isInteractive()) {
      LOG.info(title + ": " + message);
      ourLastMessage = message;
      return;
    }
    JOptionPane.showMessageDialog(null, message, title, JOptionPane.INFORMATION_MESSAGE, icon);
  }

  public static int showOkCancelDialog(String message, String title, Icon icon) {
    if (!isInteractive()) {
      return ourTestAnswer;
    }
    final int answer = JOptionPane.showConfirmDialog(null, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, icon);
    return answer == JOptionPane.OK_OPTION ? OK : CANCEL;
  }

  /**
   * Makes the pane show the message as read-only HTML in the dialog's colours.
   */
  public static void configureMessagePaneUi(JTextPane messageComponent, String message) {
    messageComponent.setContentType("text/html");
    messageComponent.setText(message);
    messageComponent.setEditable(false);
    messageComponent.setBackground(UIManager.getColor("OptionPane.background"));
  }
}
