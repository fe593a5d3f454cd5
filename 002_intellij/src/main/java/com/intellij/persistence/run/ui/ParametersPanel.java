package com.intellij.persistence.run.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.persistence.run.ScriptModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The console's Parameters tab: the parameters of the statements and their values.
 */
public abstract class ParametersPanel extends JPanel {
  protected ParametersPanel(Project project) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  protected abstract ScriptModel getScriptModel();

  protected abstract void selectRanges(TextRange... ranges);

  /**
   * Asks for the values still missing; false when the user does not give them.
   */
  public static boolean ensureAllParametersAreSet(Project project, ScriptModel model, String title) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void commit() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void documentChanged() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void caretPositionChanged(int offset) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public void tryEditParameterValue(int offset) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public JComponent getPreferredFocusedComponent() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
