/*
 * Builds a command line for an SDK's Ruby interpreter through Runner.createAndSetupCmdLine and
 * runs it in one of two ways. runRubyScript runs it in the caller's flow, collecting stdout and
 * stderr into an Output. runRubyScriptInConsole queues a background task instead, and mirrors the
 * text into a Swing window and to an optional listener. In both paths every listener is added
 * before startNotify, so the first chunks of output are not lost. The SDK's home path is passed as
 * the interpreter executable itself.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.Output;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Key;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs Ruby scripts with an SDK's interpreter.
 */
public class RubyScriptRunner {
  private RubyScriptRunner() {
  }

  /**
   * Runs "ruby script args" and waits as the mode says.
   */
  @Nullable
  public static Output runRubyScript(@NotNull Sdk sdk, @Nullable Project project, @NotNull String scriptPath, @Nullable String workingDir,
                                     @NotNull ExecutionMode mode, boolean showInConsole, @Nullable String consoleTitle,
                                     @NotNull String... args) throws ExecutionException {
    // Passes no interpreter argument and no extra environment; the parent environment still
    // reaches the process, because the full overload always passes true for it.
    return runRubyScript(sdk, project, scriptPath, workingDir, mode, null, showInConsole, consoleTitle, null, args);
  }

  /**
   * Runs "ruby [rubyArg] script args", with the extra environment, and waits as the mode says; the
   * output, or null when the SDK has no interpreter.
   */
  @Nullable
  public static Output runRubyScript(@NotNull Sdk sdk, @Nullable Project project, @NotNull String scriptPath, @Nullable String workingDir,
                                     @NotNull ExecutionMode mode, @Nullable String rubyArg, boolean showInConsole,
                                     @Nullable String consoleTitle, @Nullable Map<String, String> envs,
                                     @NotNull String... args) throws ExecutionException {
    // The home path is the executable's path; when it is null, nothing is started and the caller
    // gets null instead of an Output.
    final String interpreter = sdk.getHomePath();
    if (interpreter == null) {
      return null;
    }
    // The order builds "interpreter [rubyArg] script args"; for example, rubyArg "-w", script
    // "a.rb" and args "x" give "interpreter -w a.rb x".
    final List<String> params = new ArrayList<String>();
    if (rubyArg != null) {
      params.add(rubyArg);
    }
    params.add(scriptPath);
    params.addAll(Arrays.asList(args));
    // The true flag copies the parent environment, and entries in envs then override parent values
    // that have the same key.
    final GeneralCommandLine commandLine =
      Runner.createAndSetupCmdLine(null, workingDir, envs, true, interpreter, sdk, params.toArray(new String[params.size()]));
    final OSProcessHandler handler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString());
    // Keeps the two streams apart; any output type other than STDERR, system messages included, is
    // appended to stdout.
    final StringBuilder stdout = new StringBuilder();
    final StringBuilder stderr = new StringBuilder();
    handler.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        (outputType == ProcessOutputTypes.STDERR ? stderr : stdout).append(event.getText());
      }
    });
    // The collecting listener is already attached, so all text from the start of the process
    // reaches the buffers.
    handler.startNotify();
    ExecutionHelper.executeExternalProcess(project, handler, mode);
    // When no exit code is known at this point, for example because the process has not ended, -1
    // is stored in the Output instead.
    final Integer exitCode = handler.getExitCode();
    return new Output(stdout.toString(), stderr.toString(), exitCode != null ? exitCode : -1);
  }

  /**
   * Runs the SDK's interpreter with the provider's arguments as a background task; its output goes
   * to a console window titled so, and to the listener.
   */
  public static void runRubyScriptInConsole(@Nullable final ProcessListener listener, @Nullable Object filters, @Nullable Object actions,
                                            @NotNull ConsoleRunner.ProcessLaunchMode mode, @NotNull final String title,
                                            @NotNull RubyCommandLineArgumentsProvider provider, @Nullable Object runConfiguration,
                                            @Nullable String workingDir, @NotNull Sdk sdk, @Nullable Project project) throws ExecutionException {
    // The provider supplies the arguments, the extra environment and whether the parent
    // environment is passed on.
    final GeneralCommandLine commandLine = Runner.createAndSetupCmdLine(null, workingDir, provider.getAdditionalEnvs(), provider.passParentEnvs(),
                                                                        sdk.getHomePath(), sdk, provider.getArguments());
    final OSProcessHandler handler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString());
    // In unit-test or headless mode this is null, and the listener below then drops the text.
    final JTextArea console = createConsole(title);
    handler.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(final ProcessEvent event, Key outputType) {
        if (console != null) {
          // Process text arrives off the event dispatch thread, so the append to the Swing text
          // area is deferred to it through invokeLater.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              console.append(event.getText());
            }
          });
        }
      }
    });
    // The caller's listener is added after the console one but still before the process starts.
    if (listener != null) {
      handler.addProcessListener(listener);
    }
    // The task is cancellable and blocks only its own background thread in waitFor, so this method
    // returns as soon as the task is queued.
    new Task.Backgroundable(project, title, true) {
      public void run(@NotNull ProgressIndicator indicator) {
        indicator.setText(title);
        handler.startNotify();
        handler.waitFor();
      }
    }.queue();
  }

  @Nullable
  private static JTextArea createConsole(final String title) {
    final Application application = ApplicationManager.getApplication();
    // No window is made when there is no screen to show it on, or while tests run.
    if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
      return null;
    }
    // The text area is 24 rows by 80 columns and read-only, so only process output fills it.
    final JTextArea console = new JTextArea(24, 80);
    console.setEditable(false);
    // The frame is built later on the event dispatch thread, but the text area is returned at
    // once, so appends queued before the frame shows still land in it.
    application.invokeLater(new Runnable() {
      public void run() {
        final JFrame frame = new JFrame(title);
        frame.add(new JScrollPane(console));
        frame.pack();
        frame.setVisible(true);
      }
    });
    return console;
  }

  public static void showErrorMessage(@Nullable Project project, @NotNull String prefix, @NotNull Exception e) {
    // The prefix and the exception message are joined with nothing in between, so the prefix
    // carries its own separator; for example, "Failed: " and "boom" give "Failed: boom".
    Messages.showErrorDialog(project, prefix + e.getMessage(), "Error");
  }
}
