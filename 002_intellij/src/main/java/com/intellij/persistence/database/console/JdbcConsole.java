/*
 * Runs an SQL console against a JDBC data source: an input editor, a parameters panel and toolbars
 * are assembled around a JdbcEngine that executes statements. The constructor creates the engine
 * and, through initActions, the run, properties, close, history and parameter-editing actions;
 * buildConsoleUi relies on those actions when it fills the toolbars and binds their shortcuts. The
 * script model held in myScriptModel splits the editor text into statements and is shared by the
 * parameters panel, the run action and the properties dialog. When the UI update runnable sees the
 * document change, it refreshes the script model and then the panel. Console settings are read
 * from and written back to the project's PropertiesComponent under the PROPERTY_* keys.
 */
package com.intellij.persistence.database.console;

import com.intellij.codeInsight.highlighting.HighlightManager;
import com.intellij.execution.process.ConsoleHistoryModel;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.lang.Language;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.EmptyAction;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.Result;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.persistence.DatabaseDataKeys;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.run.AbstractQueryLanguageConsole;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.persistence.run.DefaultValuesExtractor;
import com.intellij.persistence.run.ScriptModel;
import com.intellij.persistence.run.ScriptModelBase;
import com.intellij.persistence.run.TableTabularDataHandler;
import com.intellij.persistence.run.ui.ParametersPanel;
import com.intellij.psi.PsiFile;
import com.intellij.ui.content.Content;
import com.intellij.util.Icons;
import com.intellij.util.PairProcessor;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JdbcConsole extends AbstractQueryLanguageConsole<JdbcEngine> {
  /**
   * Tool window ID that both getToolWindowId and getActiveConsoles use, so consoles are grouped
   * and found under this one window.
   */
  public static final String CONSOLE_TOOLWINDOW_ID = "Database Console";
  /**
   * Result page size used when no valid value is stored under PROPERTY_PAGE_SIZE.
   */
  public static final int DEFAULT_PAGE_SIZE = 1000;

  @NonNls
  public static final String PROPERTY_PAGE_SIZE = "JdbcConsole.ResultPageSize";
  @NonNls
  private static final String PROPERTY_CONNECTION_AUTOCOMMIT = "JdbcConsole.Connection.Autocommit";
  @NonNls
  private static final String PROPERTY_RESULTS_IN_NEW_TAB = "JdbcConsole.ResultInNewTab";
  @NonNls
  private static final String PROPERTY_PARAMETER_PATTERN = "JdbcConsole.ParameterPattern";
  @NonNls
  private static final String PROPERTY_ENABLE_PARAMETER_PATTERN = "JdbcConsole.EnableParameterPattern";
  @NonNls
  private static final String PROPERTY_MAX_HISTORY_SIZE = "JdbcConsole.MaxHistorySize";
  @NonNls
  private static final String PROPERTY_STATEMENT_SEPARATOR = "JdbcConsole.PlainText.StatementSeparator";

  /**
   * Queries sent through executeQueryInner; its maximum size comes from storage, and the
   * next/previous history actions walk through it.
   */
  private final ConsoleHistoryModel myHistory = new ConsoleHistoryModel();
  /**
   * Initial input text, never null because the constructor passes it through notNullize.
   */
  private final String myQuery;
  /**
   * Created in buildConsoleUi; before that call, this field and myScriptModel are null.
   */
  private ParametersPanel myParamPanel;
  private ScriptModel myScriptModel;
  /**
   * Actions whose shortcuts registerActionShortcuts binds onto components; it stays empty until
   * initActions fills it.
   */
  private AnAction[] myAllActions = AnAction.EMPTY_ARRAY;
  private AnAction myHistoryNextAction;
  private AnAction myHistoryPrevAction;
  private AnAction myPropertiesAction;
  private AnAction myRunAction;
  private AnAction myCloseAction;
  private String myConfigurationName;
  /**
   * Pending result of the last executeStatement call; isReady treats null or done as idle.
   */
  private Future<?> myFuture;

  /**
   * Field initializers run after the super(...) call, so getEngine() here sees the engine that the
   * constructor passed up.
   */
  private final TableTabularDataHandler myTabularDataHandler =
    new MyTabularDataHandler(new DefaultValuesExtractor(new ExternalObjectConverter()), getEngine());

  public JdbcConsole(@NotNull Project project, @NotNull LocalDataSource dataSource, @Nullable ConsoleRunConfiguration configuration, String query) {
    super(project, dataSource.getName(), getDialect(project, dataSource), new JdbcEngine(project, dataSource, configuration));
    // The engine reports its output through the base console's output handler.
    getEngine().setOutputHandler(new AbstractQueryLanguageConsole.MyOutputHandler());
    myQuery = StringUtil.notNullize(query);
    myConfigurationName = configuration == null ? null : configuration.getName();
    // Actions must exist before buildConsoleUi puts them on toolbars and registers their
    // shortcuts.
    initActions();
  }

  /**
   * Uses the data source's default dialect when that ID resolves to a registered Language; for an
   * empty or unknown ID, the dialect is guessed from the project and data source.
   */
  public static Language getDialect(Project project, LocalDataSource dataSource) {
    String defaultDialect = dataSource.getDefaultDialect();
    Language lang = StringUtil.isEmpty(defaultDialect) ? null : Language.findLanguageByID(defaultDialect);
    return lang == null ? DbUtil.guessSqlDialect(project, dataSource) : lang;
  }

  public LocalDataSource getDataSource() {
    return getEngine().getDataSource();
  }

  @Override
  protected PlaceInGrid getResultPlaceInGrid() {
    return PlaceInGrid.center;
  }

  public static List<JdbcConsole> getActiveConsoles(final Project project) {
    return AbstractQueryLanguageConsole.getActiveConsoles(project, JdbcConsole.CONSOLE_TOOLWINDOW_ID);
  }

  @Override
  public TableTabularDataHandler getTabularDataHandler() {
    return myTabularDataHandler;
  }

  @Override
  public String getToolWindowId() {
    return CONSOLE_TOOLWINDOW_ID;
  }

  @Override
  public Icon getToolWindowIcon() {
    return DatabaseIcons.CONSOLE_TOOLWINDOW_ICON;
  }

  @Override
  public void calcData(final DataKey key, final DataSink sink) {
    if (PlatformDataKeys.HELP_ID.equals(key)) {
      sink.put(PlatformDataKeys.HELP_ID, "reference.runToolWindow.jdbcTab");
    }
  }

  /**
   * False while a statement started by executeQueryInner is still running; the run action's update
   * uses this to disable itself.
   */
  public boolean isReady() {
    return myFuture == null || myFuture.isDone();
  }

  @Override
  protected void buildConsoleUi() {
    // Marks the console file with its data source so that SQL resolution in the file can find the
    // schema.
    getLanguageConsole().setPrompt("sql> ");

    // attach the data source to the console file
    getLanguageConsole().getFile().putUserData(DatabaseDataKeys.DATA_SOURCE_KEY,
                                                DbPsiFacade.getInstance(getProject()).findDataSource(getEngine().getDataSource().getUniqueId()));

    PropertiesComponent storage = PropertiesComponent.getInstance(getProject());
    // Keeps the model's current maximum when the stored value is missing or not an integer.
    myHistory.setMaxHistorySize(StringUtil.parseInt(storage.getValue(PROPERTY_MAX_HISTORY_SIZE), myHistory.getMaxHistorySize()));
    // Autocommit is on unless a stored value exists and is not true.
    getEngine().setAutocommit(!storage.isValueSet(PROPERTY_CONNECTION_AUTOCOMMIT) || storage.isTrueValue(PROPERTY_CONNECTION_AUTOCOMMIT));
    // Tabs are reused only when the setting is stored and is false; by default, each result opens
    // in a new tab.
    getTabularDataHandler().setReuseTab(storage.isValueSet(PROPERTY_RESULTS_IN_NEW_TAB)
                                          && !storage.isTrueValue(PROPERTY_RESULTS_IN_NEW_TAB));
    // A missing or non-numeric stored value falls back to DEFAULT_PAGE_SIZE, i.e. 1000 rows.
    getTabularDataHandler().setPageSize(StringUtil.parseInt(storage.getValue(PROPERTY_PAGE_SIZE), DEFAULT_PAGE_SIZE));
    DataExportPropertiesComponent.restoreExporterProperties(getValuesExtractor(), storage);

    final Runnable updateUiRunnable = new Runnable() {
      // Starts at -1, so the first run always counts as a document change and builds the statement
      // model.
      private long myDocumentTimestamp = -1;

      @Override
      public void run() {
        final VirtualFile file = getLanguageConsole().getFile().getVirtualFile();
        // When the console's file has been closed in the editor, the whole console content is
        // removed and nothing more is updated.
        if (file != null && !FileEditorManager.getInstance(getProject()).isFileOpen(file)) {
          getContent().getManager().removeContent(getContent(), true);
          return;
        }
        int offset = getLanguageConsole().getCurrentEditor().getCaretModel().getOffset();

        Document editorDocument = getLanguageConsole().getEditorDocument();
        long stamp = editorDocument.getModificationStamp();
        // The statement model and parameter list are rebuilt only when the modification stamp
        // differs, while the caret position is passed to the panel on every run.
        if (stamp != myDocumentTimestamp) {
          myScriptModel.documentChanged(editorDocument);
          myParamPanel.documentChanged();
          myDocumentTimestamp = stamp;
        }

        myParamPanel.caretPositionChanged(offset);
      }
    };

    getLanguageConsole().setUiUpdateRunnable(updateUiRunnable);

    // The script model must exist before the panel, because the panel reads it through
    // getScriptModel and the runnable run at the end of this method uses both.
    myScriptModel = createScriptModel(getLanguageConsole().getFile());

    myParamPanel = new ParametersPanel(getProject()) {
      private final ArrayList<RangeHighlighter> myHighlighters = new ArrayList<RangeHighlighter>();

      @Override
      protected ScriptModel getScriptModel() {
        return myScriptModel;
      }

      @Override
      protected void selectRanges(TextRange... ranges) {
        HighlightManager highlightManager = HighlightManager.getInstance(getProject());

        Editor[] editors = EditorFactory.getInstance().getEditors(getLanguageConsole().getEditorDocument(), getProject());

        for (Editor editor : editors) {
          editor.getSelectionModel().removeSelection();
          for (RangeHighlighter highlighter : myHighlighters) {
            highlightManager.removeSegmentHighlighter(editor, highlighter);
          }
        }
        myHighlighters.clear();

        if (ranges.length > 0) {
          final TextAttributes attributes = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(EditorColors.SEARCH_RESULT_ATTRIBUTES);
          for (Editor editor : editors) {
            for (TextRange range : ranges) {
              // Passing myHighlighters collects the new highlighters, so the next call can remove
              // them.
              highlightManager.addRangeHighlight(editor, range.getStartOffset(), range.getEndOffset(), attributes, true, myHighlighters);
            }
            editor.getCaretModel().moveToOffset(ranges[0].getStartOffset());
          }
        }
      }
    };

    getLanguageConsole().setInputText(myQuery);
    registerActionShortcuts(getLanguageConsole().getConsoleEditor().getComponent());

    getLanguageConsole().setFullEditorMode(true);

    // Runs the update once directly, so the statement model and parameters reflect the initial
    // query text.
    updateUiRunnable.run();

    getTabularDataHandler().resetOutputTabCounter();

    getUi().getDefaults().initTabDefaults(0, DatabaseMessages.message("jdbc.console.tab.title"), null);
    getUi().getOptions().setMoveToGridActionEnabled(false).setMinimizeActionEnabled(false);

    final Content param = getUi().createContent("Parameters", myParamPanel, DatabaseMessages.message("jdbc.console.tab.title.parameters"),
                                                Icons.PARAMETER_ICON, myParamPanel.getPreferredFocusedComponent());

    // When a run configuration is given, its name is appended in parentheses, e.g. a configuration
    // named Reports gives the console title followed by " (Reports)".
    String title = DatabaseMessages.message("jdbc.console.tab.title.console") + (myConfigurationName != null ? " (" + myConfigurationName + ")" : "");
    final Content output = getUi().createContent("Input", getConsoleView().getComponent(), title, DatabaseIcons.CONSOLE_OUTPUT_ICON,
                                                 getConsoleView().getPreferredFocusableComponent());

    DefaultActionGroup consoleActions = new DefaultActionGroup();
    consoleActions.add(myRunAction);
    consoleActions.addSeparator();
    consoleActions.add(myPropertiesAction);
    consoleActions.add(getUi().getOptions().getLayoutActions());
    consoleActions.addSeparator();
    consoleActions.add(myCloseAction);
    getUi().getOptions().setLeftToolbar(consoleActions, "unknown");

    // The output and parameter tabs cannot be closed on their own; the close action removes the
    // whole console.
    output.setCloseable(false);
    param.setCloseable(false);

    getUi().addContent(output, 0, PlaceInGrid.center, false);
    getUi().addContent(param, 0, PlaceInGrid.right, false);

    DefaultActionGroup toolbar = new DefaultActionGroup();
    toolbar.add(myRunAction);
    toolbar.addSeparator();
    toolbar.add(myPropertiesAction);
    toolbar.addSeparator();
    toolbar.add(myCloseAction);
    getLanguageConsole().setFullEditorActions(toolbar);

    registerActionShortcuts(getLanguageConsole().getConsoleEditor().getComponent());
    // Binds the shortcuts in the parameters panel too, so F4, history and run also work when focus
    // is there.
    registerActionShortcuts(myParamPanel);
  }

  @Override
  protected void executeQueryInner(String query) {
    myHistory.addToHistory(query);
    myFuture = getEngine().executeStatement(query, Collections.emptyMap());
  }

  @Override
  protected void doAfterCommandResultDisplayed() {
    if (myHistory.hasHistory(true)) {
      Shortcut[] prevShortcuts = myHistoryPrevAction.getShortcutSet().getShortcuts();
      Shortcut[] nextShortcuts = myHistoryNextAction.getShortcutSet().getShortcuts();

      if (prevShortcuts.length > 0 && nextShortcuts.length > 0) {
        String prevShortcutText = KeymapUtil.getShortcutText(prevShortcuts[0]);
        String nextShortcutText = KeymapUtil.getShortcutText(nextShortcuts[0]);

        WindowManager.getInstance().getIdeFrame(getProject()).getStatusBar().setInfo(DatabaseMessages.message("jdbc.console.history.message.0.1", prevShortcutText, nextShortcutText));
      }
    }
  }


  private void initActions() {
    myRunAction = new DumbAwareAction(null, null, IconLoader.getIcon("/actions/execute.png")) {
      @Override
      public void update(AnActionEvent e) {
        // Pending UI updates are flushed first so the script model matches the current text before
        // the selection is mapped to statements.
        getLanguageConsole().flushAllUiUpdates();
        int[] firstAndCount = getSelectedStatements();
        // Enabled only when no execution is pending and the selection covers at least one
        // statement.
        e.getPresentation().setEnabled(isReady() && firstAndCount[0] > -1 && firstAndCount[1] > 0);
      }

      @Override
      public void actionPerformed(AnActionEvent e) {
        // Parameter values being edited in the panel are committed before the statements run.
        myParamPanel.commit();
        int[] firstAndCount = getSelectedStatements();

        if (firstAndCount[0] > -1 && firstAndCount[1] > 0) {
          runExecuteActionInner(firstAndCount[0], firstAndCount[1]);
        }
      }

      // Returns {first, count} for the statements that the selection touches, with a negative
      // first when none is found. The end offset is moved back by one so that it is inclusive, and
      // both ends are walked inward past offsets that belong to no statement. Example: a selection
      // from 5 to 21, where offset 5 is whitespace, 6 is in statement 0 and 20 is in statement 1,
      // gives first 0, last 1, count 2. With an empty selection, last equals first.
      int[] getSelectedStatements() {
        Editor editor = getLanguageConsole().getCurrentEditor();
        int startPos = editor.getSelectionModel().getSelectionStart();
        int endPos = editor.getSelectionModel().getSelectionEnd();
        int first = myScriptModel.getStatementAt(startPos);
        int last = startPos == endPos ? first : myScriptModel.getStatementAt(--endPos);

        while (first < 0 && ++startPos <= endPos) {
          first = myScriptModel.getStatementAt(startPos);
        }

        while (last < 0 && --endPos >= startPos) {
          last = myScriptModel.getStatementAt(endPos);
        }

        // With no statement at the caret, first and last are both -1, which gives count 1; callers
        // still reject the result because first is negative.
        int count = last - first + 1;

        return new int[] {first, count};
      }
    };

    myCloseAction = new DumbAwareAction("Close", "Close",
                                        IconLoader.getIcon("/actions/cancel.png")) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        getContent().getManager().removeContent(getContent(), true);
      }

      @Override
      public void update(final AnActionEvent e) {
        // Always enabled, so the console can be closed even while a query runs.
        e.getPresentation().setEnabled(true);
      }
    };

    AnAction editParameterAction = new DumbAwareAction() {
      @Override
      public void actionPerformed(AnActionEvent e) {
        Component owner = FocusManager.getCurrentManager().getFocusOwner();
        Editor currentEditor = getLanguageConsole().getCurrentEditor();
        if (owner != null && SwingUtilities.isDescendingFrom(owner, currentEditor.getComponent())) {
          myParamPanel.tryEditParameterValue(currentEditor.getCaretModel().getOffset());
        } else {
          IdeFocusManager.getInstance(getProject()).requestFocus(currentEditor.getContentComponent(), true);
        }
      }
    };

    // Hidden from menus and toolbars; it is reached only through its shortcut.
    editParameterAction.getTemplatePresentation().setVisible(false);

    PairProcessor<AnActionEvent, String> historyProcessor = new PairProcessor<AnActionEvent, String>() {
      @Override
      public boolean process(AnActionEvent e, final String s) {
        new WriteCommandAction(getProject(), getLanguageConsole().getFile()) {
          @Override
          protected void run(Result result) throws Throwable {
            getLanguageConsole().getEditorDocument().setText(s == null ? "" : s);
          }
        }.execute();
        return true;
      }
    };

    // true makes the next-entry action and false the previous-entry action over the same history
    // model.
    myHistoryNextAction = ConsoleHistoryModel.createHistoryAction(myHistory, true, historyProcessor);
    myHistoryPrevAction = ConsoleHistoryModel.createHistoryAction(myHistory, false, historyProcessor);

    myHistoryNextAction.getTemplatePresentation().setVisible(false);
    myHistoryPrevAction.getTemplatePresentation().setVisible(false);

    // F4 without modifiers triggers parameter editing.
    editParameterAction.registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke(KeyEvent.VK_F4, 0)), null);

    myPropertiesAction = new DumbAwareAction(null, null, Icons.PROPERTIES_ICON) {
      @Override
      public void actionPerformed(AnActionEvent e) {
        showPropertiesDialog(getProject());
      }
    };

    // Links each action to a registered action ID so it takes that ID's presentation and
    // shortcuts.
    EmptyAction.setupAction(myRunAction, "Console.Jdbc.Execute", null);
    EmptyAction.setupAction(myPropertiesAction, "Console.Jdbc.Properties", null);
    EmptyAction.setupAction(myCloseAction, "Console.Jdbc.Close", null);

    // Only these actions get shortcuts through registerActionShortcuts; the close action is left
    // out.
    myAllActions = new AnAction[] {myRunAction, editParameterAction, myHistoryNextAction, myHistoryPrevAction, myPropertiesAction};
  }

  @Override
  public ScriptModel getScriptModel() {
    return myScriptModel;
  }

  /**
   * @param first First statement to execute
   * @param count Number of statements to execute, i.e. if <tt>first</tt> is 5 and <tt>count </tt> is 3 then statements
   * from 5 to 7 is executed
   */
  private void runExecuteActionInner(int first, int count) {
    // Example from the javadoc: first 5 and count 3 need at least 8 statements in the model.
    assert first >= 0 && count > 0 && first + count <= myScriptModel.getStatementsCount();

    // The range runs from the start of the first statement to the end of the last, so text between
    // them is included.
    TextRange range = new TextRange(myScriptModel.getStatementRange(first).getStartOffset(),
                                    myScriptModel.getStatementRange(first + count - 1).getEndOffset());

    // Selecting the executed range shows the user exactly what ran.
    getLanguageConsole().getCurrentEditor().getSelectionModel().setSelection(range.getStartOffset(), range.getEndOffset());

    // The range is added to the console history only when executeQueries reports success.
    if (executeQueries(myScriptModel.subModel(range))) {
      getLanguageConsole().addCurrentToHistory(range, false, true);
    }
  }

  private void registerActionShortcuts(final JComponent component) {
    for (final AnAction action : myAllActions) {
      // Actions without a shortcut set are skipped.
      if (action.getShortcutSet() != null) {
        action.registerCustomShortcutSet(action.getShortcutSet(), component);
      }
    }
  }

  /**
   * Fills the dialog from the current engine, tab handler, history and script model. On OK it
   * applies the values, rebuilds the script model if the dialect changed, and stores every
   * setting. Focus returns to the editor whether or not the dialog is confirmed.
   */
  private void showPropertiesDialog(Project project) {
    JdbcConsolePropertiesDialog dialog = new JdbcConsolePropertiesDialog(project);
    dialog.getGeneral().setResultPageSize(getTabularDataHandler().getPageSize());
    dialog.getGeneral().setHistoryMaxSize(myHistory.getMaxHistorySize());
    dialog.getGeneral().setDialect(getLanguageConsole().getFile().getLanguage());
    dialog.getGeneral().setOpenResultsInNewTab(!getTabularDataHandler().isReuseTab());
    dialog.getGeneral().setAutocommit(getEngine().isAutocommit());

    // The separator is shown with escape sequences, e.g. a newline as \n, and only for text-based
    // models; other models get null.
    dialog.getTextMode().setStatementsSeparator(myScriptModel instanceof TextScriptModel
                                                ? StringUtil.escapeStringCharacters(((TextScriptModel)myScriptModel).getStatementSeparator())
                                                : null);
    // Models that are not ScriptModelBase show the pattern as enabled and without a value.
    dialog.getTextMode().setParamPatternEnabled(myScriptModel instanceof ScriptModelBase ? ((ScriptModelBase)myScriptModel).isParameterPatternEnabled() : true);
    dialog.getTextMode().setParamPattern(myScriptModel instanceof ScriptModelBase ? ((ScriptModelBase)myScriptModel).getParameterPattern() : null);

    dialog.getExport().reset(getValuesExtractor());

    dialog.show();

    if (dialog.isOK()) {
      getTabularDataHandler().setPageSize(dialog.getGeneral().getPageSize());
      getEngine().setAutocommit(dialog.getGeneral().isAutocommit());
      myHistory.setMaxHistorySize(dialog.getGeneral().getHistoryMaxSize());
      getTabularDataHandler().setReuseTab(!dialog.getGeneral().isOpenResultsInNewTab());

      // A changed dialect gives the console file a new language. The data source is attached again
      // to the file returned afterwards, and the script model is rebuilt for that language before
      // the text-mode settings are applied to it.
      if (dialog.getGeneral().getDialect() != getLanguageConsole().getFile().getLanguage()) {
        getLanguageConsole().setLanguage(dialog.getGeneral().getDialect());

        getLanguageConsole().getFile().putUserData(DatabaseDataKeys.DATA_SOURCE_KEY,
                                                    DbPsiFacade.getInstance(getProject()).findDataSource(getEngine().getDataSource().getUniqueId()));
        myScriptModel = createScriptModel(getLanguageConsole().getFile());
      }

      if (myScriptModel instanceof TextScriptModel) {
        ((TextScriptModel)myScriptModel).setStatementSeparator(dialog.getTextMode().getStatementsSeparator());
      }
      if (myScriptModel instanceof ScriptModelBase) {
        ((ScriptModelBase)myScriptModel).setParameterPattern(dialog.getTextMode().getParamPattern());
        ((ScriptModelBase)myScriptModel).setParameterPatternEnabled(dialog.getTextMode().isParamPatternEnabled());
      }
      // The statements are re-parsed and the panel refreshed so the new separator or parameter
      // pattern takes effect at once.
      myScriptModel.documentChanged(getLanguageConsole().getEditorDocument());
      myParamPanel.documentChanged();

      // Settings are saved from the values now in force, so the next console starts with them.
      PropertiesComponent storage = PropertiesComponent.getInstance(project);
      DataExportPropertiesComponent.storeExporterProperties(getValuesExtractor(), storage, dialog.getExport());

      storage.setValue(PROPERTY_PAGE_SIZE, String.valueOf(getTabularDataHandler().getPageSize()));
      storage.setValue(PROPERTY_MAX_HISTORY_SIZE, String.valueOf(myHistory.getMaxHistorySize()));
      storage.setValue(PROPERTY_STATEMENT_SEPARATOR, dialog.getTextMode().getStatementsSeparator());
      storage.setValue(PROPERTY_ENABLE_PARAMETER_PATTERN, String.valueOf(dialog.getTextMode().isParamPatternEnabled()));
      storage.setValue(PROPERTY_PARAMETER_PATTERN, dialog.getTextMode().getParamPattern());
      storage.setValue(PROPERTY_CONNECTION_AUTOCOMMIT, String.valueOf(getEngine().isAutocommit()));
      // Stores the inverse of reuse-tab, matching how buildConsoleUi reads this key.
      storage.setValue(PROPERTY_RESULTS_IN_NEW_TAB, String.valueOf(!getTabularDataHandler().isReuseTab()));
    }

    selectEditor(getEditorComponent());
  }

  @Override
  public void dispose() {
    super.dispose();
    getEngine().dispose();

    PsiFile file = getLanguageConsole().getFile();
    VirtualFile virtualFile = file.getVirtualFile();
    assert virtualFile != null;
    FileEditorManager.getInstance(getProject()).closeFile(virtualFile);
  }

  /**
   * The first ScriptModelFactory extension that returns a non-null model wins, and TextScriptModel
   * is the fallback. Stored separator and parameter-pattern settings are applied only when they
   * were saved and only to model types that support them.
   */
  public static ScriptModel createScriptModel(PsiFile file) {
    PropertiesComponent storage = PropertiesComponent.getInstance(file.getProject());

    ScriptModel scriptModel = null;
    for (ScriptModelFactory factory : Extensions.getExtensions(ScriptModelFactory.EP_NAME)) {
      scriptModel = factory.getScriptModel(file);
      if (scriptModel != null) break;
    }

    if (scriptModel == null) {
      scriptModel = new TextScriptModel();
    }

    if (scriptModel instanceof TextScriptModel && storage.isValueSet(PROPERTY_STATEMENT_SEPARATOR)) {
      ((TextScriptModel)scriptModel).setStatementSeparator(storage.getValue(PROPERTY_STATEMENT_SEPARATOR));
    }

    if (scriptModel instanceof ScriptModelBase && storage.isValueSet(PROPERTY_PARAMETER_PATTERN)) {
      ((ScriptModelBase)scriptModel).setParameterPattern(storage.getValue(PROPERTY_PARAMETER_PATTERN));
    }
    if (scriptModel instanceof ScriptModelBase && storage.isValueSet(PROPERTY_ENABLE_PARAMETER_PATTERN)) {
      ((ScriptModelBase)scriptModel).setParameterPatternEnabled(Boolean.parseBoolean(storage.getValue(PROPERTY_ENABLE_PARAMETER_PATTERN)));
    }

    return scriptModel;
  }
}
