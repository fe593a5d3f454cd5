/*
 * Offers run targets for an SQL query found at a PSI element. getRunners first takes out the query
 * and offers nothing unless its first word is in SQL_KEYWORDS. It then lists one runner for each
 * active JdbcConsole, followed by one for each local data source with a driver class. Runners of
 * the first kind are marked running and show the console icon; the others show the data source
 * icon. Every runner captures the query string and uses it only when that runner is chosen.
 */
package com.intellij.persistence.database.console;

import com.intellij.j2ee.openapi.impl.DataSourceManagerImpl;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.PersistenceConsoleProvider;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the query at an element in a JDBC console: the editor's selection, else the element's text without its quotes,
 * when it starts with an SQL keyword. Each running console takes the query and runs it; each data source with a driver
 * opens a new console with it, its driver in the JVM of the console run configuration chosen.
 */
public class JdbcConsoleProvider extends PersistenceConsoleProvider {
  /**
   * Compared with the lower-cased first word of the trimmed query, so the check ignores case and
   * leading whitespace.
   */
  private static final List<String> SQL_KEYWORDS = Arrays.asList("select", "insert", "update", "delete", "create", "drop", "alter",
                                                                 "with", "values", "call", "merge", "truncate", "grant", "revoke");

  @NotNull
  public List<Runner> getRunners(@NotNull PsiElement element, @Nullable Editor editor) {
    final SelectionModel selection = editor == null ? null : editor.getSelectionModel();
    // The selection is cut from the whole document text by its offsets. With no editor or no
    // selection, the element's text is used with its surrounding quotes removed.
    final String query = selection != null && selection.hasSelection()
                         ? editor.getDocument().getText().substring(selection.getSelectionStart(), selection.getSelectionEnd())
                         : StringUtil.unquoteString(element.getText());
    // Only the first word is split off: "  SELECT * FROM t" trims and splits to "SELECT", which
    // lowercases to "select" and matches. An empty query gives [""], which matches nothing.
    final String[] words = query.trim().split("\\s+", 2);
    // Locale.ENGLISH keeps the lower-casing independent of the user's locale; under a Turkish
    // locale, for example, "I" would not become "i".
    if (!SQL_KEYWORDS.contains(words[0].toLowerCase(Locale.ENGLISH))) return Collections.emptyList();

    final Project project = element.getProject();
    final List<Runner> runners = new ArrayList<Runner>();
    for (final JdbcConsole console : JdbcConsole.getActiveConsoles(project)) {
      runners.add(new JdbcRunner(console.getTitle(), true) {
        public void run() {
          // The input is replaced first, and the script model is told the document changed before
          // executeQueries reads the model.
          console.getLanguageConsole().setInputText(query);
          console.getScriptModel().documentChanged(console.getLanguageConsole().getEditorDocument());
          console.showConsole(true);
          console.executeQueries(console.getScriptModel());
        }
      });
    }
    for (DataSource dataSource : DataSourceManager.getInstance(project).getDataSources()) {
      // Only local sources with a non-empty driver class get a runner.
      if (dataSource instanceof LocalDataSource && !StringUtil.isEmpty(((LocalDataSource)dataSource).getDriverClass())) {
        final LocalDataSource localDataSource = (LocalDataSource)dataSource;
        runners.add(new JdbcRunner(localDataSource.getName(), false) {
          public void run() {
            // Opens a new console on the source with no run configuration, the query being its
            // starting text.
            new JdbcConsole(project, localDataSource, null, query).showConsole(true);
          }

          /**
           * With several console run configurations, the one to run the driver in; the data source's own is marked.
           */
          @Nullable
          public PopupStep<?> getOptionsStep() {
            // Looks up the name of the source's own run configuration so the popup can mark it.
            final String selected = ((DataSourceManagerImpl)DataSourceManager.getInstance(project)).getRunConfigurationName(localDataSource);
            return ConsoleRunConfiguration.getConfigurationsPopupStep(project, selected, new Processor<ConsoleRunConfiguration>() {
              public boolean process(ConsoleRunConfiguration configuration) {
                // Choosing a configuration opens a new console on the source, bound to that
                // configuration, with the query.
                new JdbcConsole(project, localDataSource, configuration, query).showConsole(true);
                return true;
              }
            });
          }
        });
      }
    }
    return runners;
  }

  private abstract static class JdbcRunner implements Runner {
    private final String myName;
    /**
     * True for runners of consoles already open; this one flag sets both the icon and
     * isAlreadyRunning.
     */
    private final boolean myRunning;

    JdbcRunner(String name, boolean running) {
      myName = name;
      myRunning = running;
    }

    public String getDisplayName() {
      return myName;
    }

    public Icon getIcon() {
      return myRunning ? DatabaseIcons.CONSOLE_ICON : DatabaseIcons.DATASOURCE_ICON;
    }

    public boolean isAlreadyRunning() {
      return myRunning;
    }

    @Nullable
    public PopupStep<?> getOptionsStep() {
      // No options popup by default; only data source runners override this.
      return null;
    }
  }
}
