// Stand-in for the IDE host platform: starts a process in a console with an input line: the process, its console view
// and handler come from the subclass; the run shows in the run content, and Enter sends the input line to the process
// and keeps it in the history, which the history keys (Console.History.Previous/Next) bring back into the input.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.Executor;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.CommandLineArgumentsProvider;
import com.intellij.execution.process.ConsoleHistoryModel;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PairProcessor;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public abstract class AbstractConsoleRunnerWithHistory {
  private final Project myProject;
  private final String myConsoleTitle;
  private final CommandLineArgumentsProvider myProvider;
  private final String myWorkingDir;
  private LanguageConsoleViewImpl myConsoleView;
  private OSProcessHandler myProcessHandler;
  private final ConsoleHistoryModel myHistory = new ConsoleHistoryModel();

  public AbstractConsoleRunnerWithHistory(@NotNull Project project, @NotNull String consoleTitle, @NotNull CommandLineArgumentsProvider provider,
                                          @Nullable String workingDir) {
    myProject = project;
    myConsoleTitle = consoleTitle;
    myProvider = provider;
    myWorkingDir = workingDir;
  }

  public void initAndRun() throws ExecutionException {
    final Process process = createProcess(myProvider);
    myConsoleView = createConsoleView();
    myProcessHandler = createProcessHandler(process, StringUtil.join(myProvider.getArguments(), " "));
    myConsoleView.attachToProcess(myProcessHandler);
    final ConsoleExecuteActionHandler executeHandler = createConsoleExecuteActionHandler();
    // Enter in the input
    final JComponent input = getLanguageConsole().getConsoleEditor().getContentComponent();
    input.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Console.Execute");
    input.getActionMap().put("Console.Execute", new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        if (!myProcessHandler.isProcessTerminated()) {
          final String line = getLanguageConsole().getEditorDocument().getText();
          if (!StringUtil.isEmptyOrSpaces(line)) myHistory.addToHistory(line);
          executeHandler.runExecuteAction(getLanguageConsole());
        }
      }
    });
    final PairProcessor<AnActionEvent, String> historyProcessor = new PairProcessor<AnActionEvent, String>() {
      public boolean process(AnActionEvent e, String line) {
        getLanguageConsole().setInputText(line == null ? "" : line);
        return true;
      }
    };
    for (boolean next : new boolean[]{false, true}) {
      final AnAction action = ConsoleHistoryModel.createHistoryAction(myHistory, next, historyProcessor);
      action.registerCustomShortcutSet(action.getShortcutSet(), getLanguageConsole().getConsoleEditor().getComponent());
    }
    final Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    final RunContentDescriptor descriptor = new RunContentDescriptor(myConsoleView, myProcessHandler, myConsoleView.getComponent(), myConsoleTitle);
    fillToolBarActions(new DefaultActionGroup(), executor, descriptor);
    ExecutionManager.getInstance(myProject).getContentManager().showRunContent(executor, descriptor);
    myProcessHandler.startNotify();
  }

  protected abstract Process createProcess(CommandLineArgumentsProvider provider) throws ExecutionException;

  protected abstract LanguageConsoleViewImpl createConsoleView();

  protected abstract OSProcessHandler createProcessHandler(Process process, String commandLine);

  @NotNull
  protected abstract ConsoleExecuteActionHandler createConsoleExecuteActionHandler();

  /**
   * The console's own toolbar actions: none here.
   */
  protected AnAction[] fillToolBarActions(DefaultActionGroup toolbarActions, Executor defaultExecutor, RunContentDescriptor contentDescriptor) {
    // The IDE's runner puts its stop, close, execute and history actions into the group and
    // returns them; this one adds nothing.
    return new AnAction[0];
  }

  public Project getProject() {
    return myProject;
  }

  public String getConsoleTitle() {
    return myConsoleTitle;
  }

  @Nullable
  public String getWorkingDir() {
    return myWorkingDir;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  public LanguageConsoleImpl getLanguageConsole() {
    return myConsoleView.getConsole();
  }
}
