/*
 * Opens table files in an editor that pages through the table's rows over a JDBC engine built for
 * the file's local data source. accept and createEditor share one lookup, so createEditor depends
 * on accept having passed for the same file. The engine's messages go to a status label on the
 * event thread, and its rows reach the panel through the panel's event-thread wrapper. The engine
 * is disposed with the project, and the editor returned is just the built component plus a
 * user-data map.
 */
package com.intellij.persistence.database.vfs;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.database.console.ExternalObjectConverter;
import com.intellij.persistence.database.console.JdbcConsole;
import com.intellij.persistence.database.console.JdbcEngine;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.persistence.run.DefaultValuesExtractor;
import com.intellij.persistence.run.OutputHandler;
import com.intellij.persistence.run.TableTabularDataHandler;
import com.intellij.persistence.run.TabularDataHandler;
import com.intellij.persistence.run.ui.FiltersAndOrderingDialog;
import com.intellij.persistence.run.ui.TableResultPanel;
import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The table view of a table file: its rows, a page at a time (the JDBC console's page size), with filters and
 * ordering, edited like a result; the messages of its engine show below.
 */
public class DatabaseTableEditorProvider implements FileEditorProvider {
  /**
   * Accepts a file only when its table resolves to table data backed by a local data source.
   */
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return getTableData(file) != null;
  }

  @Nullable
  private static DatabaseTableData getTableData(VirtualFile file) {
    // Any other kind of file, or a table file whose table cannot be found, yields null.
    final DbTableElement table = file instanceof DatabaseTableVirtualFileImpl ? ((DatabaseTableVirtualFileImpl)file).findTable() : null;
    final Object data = table == null ? null : table.getDelegate();
    // A delegate that is not table data, or a data source that is not local, also gives null, so
    // the cast in createEditor holds.
    return data instanceof DatabaseTableData && ((DatabaseTableData)data).getDataSource() instanceof LocalDataSource
           ? (DatabaseTableData)data : null;
  }

  @NotNull
  public FileEditor createEditor(@NotNull final Project project, @NotNull VirtualFile file) {
    // Not null here only because accept returned true for this file; the LocalDataSource cast
    // below rests on the same check.
    final DatabaseTableData table = getTableData(file);
    final JdbcEngine engine = new JdbcEngine(project, (LocalDataSource)table.getDataSource(), null);
    final TableResultPanel panel = new TableResultPanel(engine, new DefaultValuesExtractor(new ExternalObjectConverter()));
    final JLabel status = new JLabel(" ");
    engine.setOutputHandler(new OutputHandler.Ex() {
      public void print(final String text) {
        // Engine messages can arrive off the event thread, so the label update is posted there;
        // each message replaces the last, so only the latest stays visible.
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          public void run() {
            status.setText(text);
          }
        });
      }

      public void error(@Nullable String message, @Nullable Throwable t) {
        // With no message the throwable's text is shown; with both null the label reads "null".
        print(message != null ? message : String.valueOf(t));
      }

      public void forceSelect() {
      }

      @NotNull
      public TabularDataHandler getTabularDataHandler() {
        // Result rows reach the panel through its event-thread wrapper, not by calling it
        // directly.
        return panel.getEDTSafeWrapper();
      }
    });
    // Takes the page size from the project's stored console setting; a missing or non-numeric
    // value falls back to the console default.
    panel.setPageSize(StringUtil.parseInt(PropertiesComponent.getInstance(project).getValue(JdbcConsole.PROPERTY_PAGE_SIZE), JdbcConsole.DEFAULT_PAGE_SIZE));
    // Ties the engine's lifetime to the project rather than to this editor.
    Disposer.register(project, new Disposable() {
      public void dispose() {
        engine.dispose();
      }
    });

    final JPanel component = new JPanel(new BorderLayout());
    component.add(TableTabularDataHandler.createResultComponent(panel, engine, new DumbAwareAction("Filters and Ordering...", null,
                                                                                                    IconLoader.getIcon("/ant/filter.png")) {
      public void update(AnActionEvent e) {
        // Filters need the result's columns, so the action stays off until the panel is ready and
        // has them.
        e.getPresentation().setEnabled(panel.isReady() && panel.getColumns() != null);
      }

      public void actionPerformed(AnActionEvent e) {
        final FiltersAndOrderingDialog dialog = new FiltersAndOrderingDialog(project, panel.getColumns(), panel.getColumnParams());
        dialog.show();
        if (dialog.isOK()) {
          // Cancelling the dialog leaves the current filters and ordering unchanged.
          panel.setColumnParams(dialog.getParams());
        }
      }
    }), BorderLayout.CENTER);
    component.add(status, BorderLayout.SOUTH);
    // Starts loading at row 1 once the component is assembled.
    panel.loadTableData(table, 1);

    return new FileEditor() {
      // Each editor keeps its own map for user data.
      private final Map<Key, Object> myUserData = new HashMap<Key, Object>();

      public JComponent getComponent() {
        return component;
      }

      @SuppressWarnings("unchecked")
      public <T> T getUserData(Key<T> key) {
        return (T)myUserData.get(key);
      }

      public <T> void putUserData(Key<T> key, T value) {
        myUserData.put(key, value);
      }
    };
  }
}
