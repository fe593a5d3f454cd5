/*
 * Starts irb, or another command given by the arguments provider, in an IDE console with input
 * history. The static run method builds a runner and calls initAndRun, and the base class then
 * calls the hooks here to create the process, the console view and the process handler, and to
 * fill the toolbar. Input and output are linked through the shared RubyLanguageConsole: each line
 * is recorded with inputSent before it is sent, and the handler uses that record to drop irb's
 * echo. The static helpers find the irb executable in an SDK's bin folder and pick the sync-IO
 * arguments that suit it.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.Executor;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.process.CommandLineArgumentsProvider;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.runners.AbstractConsoleRunnerWithHistory;
import com.intellij.execution.runners.ConsoleExecuteActionHandler;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.containers.ContainerUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class IRBConsoleRunner extends AbstractConsoleRunnerWithHistory {

  /**
   * May be null. It is read only in fillToolBarActions, so replacing it later affects only
   * toolbars filled after the change.
   */
  @Nullable private IRBToolbarAction[] userActions;

  public IRBConsoleRunner(@NotNull Project project, @NotNull String consoleTitle,
                          @NotNull RubyCommandLineArgumentsProvider argumentsProvider, @Nullable String projectPath, IRBToolbarAction... userActions) {
    super(project, consoleTitle, argumentsProvider, projectPath);
    this.userActions = userActions;
  }

  public static void run(@NotNull Project project, @NotNull String consoleTitle,
                         @NotNull RubyCommandLineArgumentsProvider argumentsProvider, @Nullable String projectPath, IRBToolbarAction... userActions) {
    final IRBConsoleRunner consoleRunner = new IRBConsoleRunner(project, consoleTitle, argumentsProvider, projectPath, userActions);
    try {
      // A failed start does not propagate: the ExecutionException is shown to the user under the
      // console title.
      consoleRunner.initAndRun();
    } catch (ExecutionException e) {
      ExecutionHelper.showErrors(project, Arrays.<Exception>asList(e), consoleTitle, null);
    }
  }

  public void setUserActionsToToolbar(final IRBToolbarAction... actions) {
    this.userActions = actions;
  }

  protected Process createProcess(CommandLineArgumentsProvider provider) throws ExecutionException {
    // The provider must be the Ruby arguments provider, because the SDK comes from it. Any other
    // provider type fails this cast.
    final RubyCommandLineArgumentsProvider rubyProvider = (RubyCommandLineArgumentsProvider) provider;
    return Runner.createProcess(getWorkingDir(), true, provider.getAdditionalEnvs(), rubyProvider.getSdk(), provider.getArguments());
  }

  protected LanguageConsoleViewImpl createConsoleView() {
    final RubyLanguageConsoleView console = new RubyLanguageConsoleView(getProject(), getConsoleTitle());
    // Stack-trace links are resolved against the same working directory the process runs in.
    console.addMessageFilter(new RStackTraceFilter(getProject(), getWorkingDir()));
    console.initFilters();
    // The handler strips this prefix from output and sets it again as the prompt.
    console.getConsole().setPrompt(RubyConsoleProcessHandler.INPUT_PREFIX);
    return console;
  }

  protected OSProcessHandler createProcessHandler(Process process, final String commandLine) {
    // The handler decodes process output with the shared output encoding, so it must match what
    // the Ruby process writes.
    Charset charset = RubyAbstractCommandLineState.getOutputEncoding();
    // The handler gets the language console so it can compare output with the last input and
    // update the prompt.
    return new RubyConsoleProcessHandler(process, commandLine, charset, (RubyLanguageConsole)getLanguageConsole());
  }

  protected AnAction[] fillToolBarActions(final DefaultActionGroup toolbarActions, Executor defaultExecutor,
                                          RunContentDescriptor contentDescriptor) {
    ArrayList<AnAction> actions = new ArrayList<AnAction>();
    // The base actions come first and the user actions are appended, so the returned array keeps
    // that order.
    ContainerUtil.addAll(actions, super.fillToolBarActions(toolbarActions, defaultExecutor, contentDescriptor));
    if (userActions != null)
      for (IRBToolbarAction action : userActions) {
        // Each user action is added to the visible toolbar group and initialized before it is
        // returned with the rest.
        toolbarActions.add(action);
        action.initialize();
        actions.add(action);
      }
    return actions.toArray(new AnAction[actions.size()]);
  }

  @NotNull
  @Override
  protected ConsoleExecuteActionHandler createConsoleExecuteActionHandler() {
    return new ConsoleExecuteActionHandler(getProcessHandler(), false) {
      @Override
      public void processLine(String line) {
        // The console records the line, newline included, before it is sent, so irb's echo of it
        // is known when it arrives.
        ((RubyLanguageConsole) IRBConsoleRunner.this.getLanguageConsole()).inputSent(line + "\n");
        super.processLine(line);
      }
    };
  }

  public static void addSyncIoOptionsForIrbExecutable(@NotNull ArrayList<String> parameters, @NotNull String executableName) {
    // Null arguments are rejected with IllegalArgumentException before any use.
    if (parameters == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of org/jetbrains/plugins/ruby/console/IRBConsoleRunner.addSyncIoOptionsForIrbExecutable must not be null");
    }
    if (executableName == null) {
      throw new IllegalArgumentException("Argument 1 for @NotNull parameter of org/jetbrains/plugins/ruby/console/IRBConsoleRunner.addSyncIoOptionsForIrbExecutable must not be null");
    }
    // The test is case-sensitive. For example, "irb.bat" gets SYNC_IO_IRB_WIN_ARGUMENTS, while
    // "irb" or "IRB.BAT" get SYNC_IO_ARGUMENTS.
    if (executableName.endsWith(".bat"))
      ContainerUtil.addAll(parameters, RubyUtil.SYNC_IO_IRB_WIN_ARGUMENTS);
    else
      ContainerUtil.addAll(parameters, RubyUtil.SYNC_IO_ARGUMENTS);
  }

  @Nullable
  public static String getIRBExecutable(@NotNull Sdk sdk) {
    if (sdk == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of org/jetbrains/plugins/ruby/console/IRBConsoleRunner.getIRBExecutable must not be null");
    }
    // Returns null whenever there is no bin path, the folder is missing or invalid, or no
    // candidate file exists.
    final String binPath = RubySdkType.getBinPath(sdk);
    if (binPath == null)
      return null;
    final VirtualFile binFolder = LocalFileSystem.getInstance().findFileByPath(binPath);
    if (binFolder == null || !binFolder.isValid()) {
      return null;
    }
    // JRuby SDKs try jirb first and fall back to the plain irb names when jirb is absent.
    if (sdk.getSdkType() instanceof JRubySdkType) {
      final String jirbPath = findIrbExecutableFile(binFolder, "jirb");
      if (jirbPath != null) {
        return jirbPath;
      }
    }
    // The first name found wins, so plain "irb" is preferred over the versioned names.
    final String[] names = new String[]{"irb", "irb1.8", "irb1.9"};
    for (String name : names) {
      final String irb = findIrbExecutableFile(binFolder, name);
      if (irb != null) {
        return irb;
      }
    }
    return null;
  }

  @Nullable
  private static String findIrbExecutableFile(VirtualFile binFolder, String name) {
    // On Windows a ".bat" variant is preferred for every name except jirb. For example, "irb"
    // resolves to irb.bat if it exists and otherwise to irb.
    if (SystemInfo.isWindows && !"jirb".equals(name)) {
      VirtualFile irbbat = binFolder.findChild(name + ".bat");
      if (irbbat != null) {
        return irbbat.getPath();
      }
    }
    VirtualFile irb = binFolder.findChild(name);
    if (irb == null) {
      return null;
    }
    return irb.getPath();
  }
}
