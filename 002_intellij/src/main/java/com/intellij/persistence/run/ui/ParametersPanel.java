/*
 * Keeps a two-column table of every statement's parameters in step with a script model supplied by
 * the subclass: documentChanged rebuilds the rows, and values are read from and written straight
 * to the model. Selection is linked both ways with the editor text. Choosing a row asks the
 * subclass to select the parameter's ranges, and a caret move selects the matching row under a
 * flag that stops the listener from echoing that selection back.
 */
package com.intellij.persistence.run.ui;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.TextRange;
import com.intellij.persistence.run.ScriptModel;
import com.intellij.persistence.run.ScriptModelBase;
import com.intellij.ui.TableUtil;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

/**
 * The console's Parameters tab: the parameters of the statements and their values. Choosing a parameter selects where
 * it stands in the text.
 */
public abstract class ParametersPanel extends JPanel {
  private final Project myProject;
  // statement index and parameter name of each row
  private final List<Object[]> myRows = new ArrayList<Object[]>();
  private final JTable myTable;
  private boolean mySelectingFromCaret;

  protected ParametersPanel(Project project) {
    super(new BorderLayout());
    myProject = project;
    myTable = new JTable(new AbstractTableModel() {
      public int getRowCount() {
        return myRows.size();
      }

      public int getColumnCount() {
        return 2;
      }

      public String getColumnName(int column) {
        return column == 0 ? "Parameter" : "Value";
      }

      public Object getValueAt(int row, int column) {
        final Object[] parameter = myRows.get(row);
        // Values are not cached: each paint reads them from the model.
        return column == 0 ? parameter[1] : getScriptModel().getParameterValue((Integer)parameter[0], (String)parameter[1]);
      }

      public boolean isCellEditable(int row, int column) {
        return column == 1;
      }

      public void setValueAt(Object value, int row, int column) {
        final Object[] parameter = myRows.get(row);
        getScriptModel().setParameterValue((Integer)parameter[0], (String)parameter[1], (String)value);
      }
    });
    myTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    myTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        final int row = myTable.getSelectedRow();
        // Skips intermediate selection events, caret-driven changes and a cleared selection.
        if (e.getValueIsAdjusting() || mySelectingFromCaret || row < 0) return;
        selectRanges(getRanges(myRows.get(row)));
      }
    });
    add(new JScrollPane(myTable), BorderLayout.CENTER);
  }

  public Project getProject() {
    return myProject;
  }

  protected abstract ScriptModel getScriptModel();

  protected abstract void selectRanges(TextRange... ranges);

  private TextRange[] getRanges(Object[] parameter) {
    final ScriptModel model = getScriptModel();
    // Only ScriptModelBase gives parameter positions; other models give no ranges, so findRow
    // finds nothing.
    return model instanceof ScriptModelBase ? ((ScriptModelBase)model).getParameterRanges((Integer)parameter[0], (String)parameter[1])
                                            : new TextRange[0];
  }

  /**
   * Asks for the values still missing; false when the user does not give them.
   */
  public static boolean ensureAllParametersAreSet(Project project, ScriptModel model, String title) {
    for (int i = 0; i < model.getStatementsCount(); i++) {
      for (String name : model.getParameterNames(i)) {
        if (model.getParameterValue(i, name) == null) {
          final String value = Messages.showInputDialog(project, "Value of " + name + ":", title, Messages.getQuestionIcon());
          // A cancelled dialog returns null and ends the walk; values entered before it stay in
          // the model.
          if (value == null) return false;
          model.setParameterValue(i, name, value);
        }
      }
    }
    return true;
  }

  /**
   * Ends an edit of a value that is still open.
   */
  public void commit() {
    TableUtil.stopEditing(myTable);
  }

  public void documentChanged() {
    // Ends an open edit first, so its value is written for the row it belongs to before the rows
    // are replaced.
    commit();
    myRows.clear();
    final ScriptModel model = getScriptModel();
    for (int i = 0; i < model.getStatementsCount(); i++) {
      for (String name : model.getParameterNames(i)) {
        // One row per statement and name, so a name used in two statements gives two rows.
        myRows.add(new Object[]{i, name});
      }
    }
    ((AbstractTableModel)myTable.getModel()).fireTableDataChanged();
  }

  /**
   * Selects the row of the parameter at the caret, if there is one.
   */
  public void caretPositionChanged(int offset) {
    final int row = findRow(offset);
    if (row < 0 || row == myTable.getSelectedRow()) return;
    // The flag is cleared in finally, so a failure in the selection change cannot leave the
    // listener muted.
    mySelectingFromCaret = true;
    try {
      myTable.getSelectionModel().setSelectionInterval(row, row);
    }
    finally {
      mySelectingFromCaret = false;
    }
  }

  private int findRow(int offset) {
    for (int row = 0; row < myRows.size(); row++) {
      for (TextRange range : getRanges(myRows.get(row))) {
        // Both ends count: a range from 10 to 14 matches offsets 10 through 14, so a caret just
        // after the name still finds it; the first matching row wins.
        if (range.getStartOffset() <= offset && offset <= range.getEndOffset()) return row;
      }
    }
    return -1;
  }

  /**
   * Starts editing the value of the parameter at the offset.
   */
  public void tryEditParameterValue(int offset) {
    final int row = findRow(offset);
    if (row >= 0) {
      // Selected without the flag, so the listener also selects the parameter's text.
      myTable.getSelectionModel().setSelectionInterval(row, row);
      TableUtil.editCellAt(myTable, row, 1);
    }
  }

  public JComponent getPreferredFocusedComponent() {
    return myTable;
  }
}
