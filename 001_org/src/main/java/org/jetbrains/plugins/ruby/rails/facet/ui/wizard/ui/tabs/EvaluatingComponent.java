/*
 * Runs a slow computation on a pooled thread while showing a progress text, then returns to the
 * event thread to show the outcome and run a completion handler. setHandlers must be called before
 * run, which calls the start handler first.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.wizard.ui.tabs;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/**
 * A pane that runs a computation off the event thread, showing a progress text meanwhile. A result
 * that is a (title, message) pair is shown as an error.
 */
public class EvaluatingComponent<T> extends JPanel {
  private final JLabel myLabel = new JLabel();
  private Runnable myOnStart;
  private Computable<T> myEvaluator;
  private Runnable myOnDone;
  private String myProgressText;

  public EvaluatingComponent() {
    super(new BorderLayout());
    add(myLabel, BorderLayout.CENTER);
    // The pane stays hidden until run shows the progress text.
    setVisible(false);
  }

  public void setHandlers(Runnable onStart, Computable<T> evaluator, Runnable onDone, String progressText) {
    myOnStart = onStart;
    myEvaluator = evaluator;
    myOnDone = onDone;
    myProgressText = progressText;
  }

  public void run() {
    myOnStart.run();
    myLabel.setText(myProgressText);
    setVisible(true);
    // The handlers are read into finals now, so a later setHandlers does not change the evaluation
    // already started.
    final Computable<T> evaluator = myEvaluator;
    final Runnable onDone = myOnDone;
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        final T result = evaluator.compute();
        // The result is shown through invokeLater because Swing components may only be changed on
        // the event thread.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            // A Pair result replaces the progress text with its first part in bold, followed by
            // its second part, and the pane stays visible. Any other result hides the pane. onDone
            // runs in both cases, after the pane is updated.
            if (result instanceof Pair) {
              myLabel.setText("<html><b>" + ((Pair)result).first + "</b> " + ((Pair)result).second + "</html>");
            }
            else {
              setVisible(false);
            }
            onDone.run();
          }
        });
      }
    });
  }
}
