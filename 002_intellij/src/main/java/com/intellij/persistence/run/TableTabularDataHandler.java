/*
 * Receives query results as callbacks and routes them to result panels in tabs. setColumns opens a
 * new tab unless reuse is on and the current tab is still valid, and makes that tab's panel the
 * current one. addRow, afterLastRowAdded, rowDeleted and rowUpdated then go to the current panel,
 * so each result's setColumns must come before its rows. Every panel created is kept, so a
 * page-size change reaches all of them. The handler touches Swing directly, so callers on other
 * threads use the wrapper, which posts each view change to the event thread.
 */
package com.intellij.persistence.run;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.IconLoader;
import com.intellij.persistence.run.ui.TableResultPanel;
import com.intellij.ui.content.Content;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import org.jetbrains.annotations.Nullable;

/**
 * Shows query results as result tables in tabs of a runner layout: each result in a new "Result N" tab, or in the
 * current one when tabs are reused. A tab has previous/next page, reload, add row and delete rows.
 */
public abstract class TableTabularDataHandler implements TabularDataHandler {
  private final ValuesExtractor myValuesExtractor;
  private final TabularDataAccessor myDataLoader;
  /**
   * Built once, around this handler, in the constructor.
   */
  private final TabularDataHandler myEDTSafeWrapper;
  /**
   * Panels are only ever added, including those of tabs closed later.
   */
  private final List<TableResultPanel> myPanels = new ArrayList<TableResultPanel>();
  private boolean myReuseTab;
  /**
   * The wrapper reads it directly on the calling thread, not on the event thread.
   */
  private volatile int myPageSize;
  /**
   * Numbers tab titles; resetting it to 0 makes the next new tab "Result 1" again.
   */
  private int myTabCounter;
  /**
   * Current panel and tab; both null until the first setColumns.
   */
  private TableResultPanel myPanel;
  private Content myContent;

  public TableTabularDataHandler(ValuesExtractor valuesExtractor, TabularDataAccessor dataLoader) {
    myValuesExtractor = valuesExtractor;
    myDataLoader = dataLoader;
    // Passing this during construction is enough here, because the wrapper only stores the
    // reference.
    myEDTSafeWrapper = createEDTSafeWrapper(this);
  }

  /**
   * A handler for other threads: what changes the view runs on the event thread, in the order called.
   */
  public static TabularDataHandler createEDTSafeWrapper(final TabularDataHandler handler) {
    return new TabularDataHandler() {
      public void setColumns(final String queryText, final Column[] columns, final int firstRowNum) {
        // invokeLater runs tasks in posting order, so columns reach the view before the rows
        // posted after them.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            handler.setColumns(queryText, columns, firstRowNum);
          }
        });
      }

      public void addRow(final Row row) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            handler.addRow(row);
          }
        });
      }

      public void afterLastRowAdded(final int total) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            handler.afterLastRowAdded(total);
          }
        });
      }

      public void rowDeleted(final int row) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            handler.rowDeleted(row);
          }
        });
      }

      public void rowUpdated(final Row row, final int col) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            handler.rowUpdated(row, col);
          }
        });
      }

      // Not posted: these two return values, so they run on the calling thread.
      public int getPageSize() {
        return handler.getPageSize();
      }

      public Object convertObject(Object o, Column column) {
        return handler.convertObject(o, column);
      }
    };
  }

  public abstract RunnerLayoutUi getUi();

  protected PlaceInGrid getPlaceInGrid() {
    // Subclasses can override this to place result tabs elsewhere.
    return PlaceInGrid.bottom;
  }

  /**
   * The tab of the current result.
   */
  @Nullable
  public Content getContent() {
    return myContent;
  }

  public TabularDataHandler getEDTSafeWrapper() {
    return myEDTSafeWrapper;
  }

  public ValuesExtractor getValuesExtractor() {
    return myValuesExtractor;
  }

  public boolean isReuseTab() {
    return myReuseTab;
  }

  public void setReuseTab(boolean reuseTab) {
    myReuseTab = reuseTab;
  }

  public void setPageSize(int pageSize) {
    myPageSize = pageSize;
    // Changes open panels now; tabs created later pick up the value from the field.
    for (TableResultPanel panel : myPanels) {
      panel.setPageSize(pageSize);
    }
  }

  public int getPageSize() {
    return myPageSize;
  }

  public void resetOutputTabCounter() {
    // Existing tabs keep their titles.
    myTabCounter = 0;
  }

  public void setColumns(String queryText, Column[] columns, int firstRowNum) {
    // A new tab when reuse is off, before the first result, or when the current tab is no longer
    // valid.
    if (!myReuseTab || myContent == null || !myContent.isValid()) {
      createResultTab();
    }
    // The rows that follow go to this panel until the next setColumns.
    myPanel.setColumns(queryText, columns, firstRowNum);
  }

  private void createResultTab() {
    final TableResultPanel panel = new TableResultPanel(myDataLoader, myValuesExtractor);
    panel.setPageSize(myPageSize);
    myPanels.add(panel);
    // Increments before use, so the first tab is titled "Result 1".
    final String title = "Result " + (++myTabCounter);
    myPanel = panel;
    // The title serves as both id and display name; the panel's table is passed as the component
    // to focus.
    myContent = getUi().createContent(title, createResultComponent(panel, myDataLoader), title, null, panel.getTable());
    // Disposing the tab disposes its panel.
    myContent.setDisposer(panel);
    getUi().addContent(myContent, 0, getPlaceInGrid(), false);
  }

  /**
   * The panel with its toolbar: previous/next page, reload, add row, delete rows, and the actions given.
   */
  public static JComponent createResultComponent(final TableResultPanel panel, final TabularDataAccessor dataLoader, AnAction... actions) {
    // Actions passed in come first, ahead of the built-in ones.
    final DefaultActionGroup group = new DefaultActionGroup(actions);
    group.add(new DumbAwareAction("Previous Page", null, IconLoader.getIcon("/actions/back.png")) {
      public void update(AnActionEvent e) {
        // Pages start at 1, so Previous is off on the first page.
        e.getPresentation().setEnabled(panel.isReady() && panel.getPageStart() > 1);
      }

      public void actionPerformed(AnActionEvent e) {
        // Reloads from the current page start with the flag false, where Reload passes true.
        panel.reload(panel.getPageStart(), false);
      }
    });
    group.add(new DumbAwareAction("Next Page", null, IconLoader.getIcon("/actions/forward.png")) {
      public void update(AnActionEvent e) {
        // With 250 rows and a page ending at 100, Next is on; once the page ends at 250 it goes
        // off.
        e.getPresentation().setEnabled(panel.isReady() && panel.getPageEnd() < panel.getTotal());
      }

      public void actionPerformed(AnActionEvent e) {
        // The next page begins right after the current one: with rows 1 to 100 shown it starts at
        // 101.
        panel.reload(panel.getPageEnd() + 1, true);
      }
    });
    group.add(new DumbAwareAction("Reload", null, IconLoader.getIcon("/actions/sync.png")) {
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(panel.isReady());
      }

      public void actionPerformed(AnActionEvent e) {
        panel.reload(panel.getPageStart(), true);
      }
    });
    group.addSeparator();
    group.add(new DumbAwareAction("Add Row", null, IconLoader.getIcon("/general/add.png")) {
      public void update(AnActionEvent e) {
        // Add Row is on only for accessors that are editable.
        e.getPresentation().setEnabled(panel.isReady() && dataLoader instanceof EditableDataAccessor &&
                                       ((EditableDataAccessor)dataLoader).isEditable());
      }

      public void actionPerformed(AnActionEvent e) {
        panel.insertRow();
      }
    });
    group.add(new DumbAwareAction("Delete Rows", null, IconLoader.getIcon("/general/remove.png")) {
      public void update(AnActionEvent e) {
        final DeleteProvider provider = e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER);
        // Enabled only when the data context offers a delete provider that allows deletion.
        e.getPresentation().setEnabled(provider != null && provider.canDeleteElement(e.getDataContext()));
      }

      public void actionPerformed(AnActionEvent e) {
        // Relies on update having found a provider in the same data context.
        e.getData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER).deleteElement(e.getDataContext());
      }
    });
    // false builds a vertical toolbar, which sits on the west edge.
    final ActionToolbar toolbar = ActionManager.getInstance().createActionToolbar("unknown", group, false);
    // The actions take their data context from the table.
    toolbar.setTargetComponent(panel.getTable());

    final JPanel component = new JPanel(new BorderLayout());
    component.add(toolbar.getComponent(), BorderLayout.WEST);
    component.add(panel, BorderLayout.CENTER);
    return component;
  }

  public void addRow(Row row) {
    // Goes to the current panel, the one chosen by the last setColumns.
    myPanel.addRow(row);
  }

  public void afterLastRowAdded(int total) {
    myPanel.afterLastRowAdded(total);
  }

  public void rowDeleted(int row) {
    myPanel.rowDeleted(row);
  }

  public void rowUpdated(Row row, int col) {
    myPanel.rowUpdated(row, col);
  }

  public Object convertObject(Object o, Column column) {
    // Uses the values extractor's converter, the same one that formats text.
    return myValuesExtractor.getConverter().objectToObject(o, column);
  }
}
