/*
 * Generates an HTML coverage report by running a bundled Ruby script on the coverage data file of
 * the bundle's first suite. generate checks its preconditions in order (a module from the data
 * context, an output directory, a Ruby SDK) and stops with an error dialog at the first one that
 * fails. It then builds the script arguments and runs the script in background mode. A process
 * listener either opens index.html in a browser or reports its path when the process exits with
 * code 0; other exit codes and launch failures are only logged. The export-to-HTML settings decide
 * the output directory and whether a browser opens.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;
import org.jetbrains.plugins.ruby.ruby.run.RubyScriptRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.utils.BundleUtil;

/**
 * Runs RCov HTML report generation.
 */
public class RCovReportGenerator {
  private static final Logger LOG = Logger.getInstance(RCovRunner.class.getName());

  private static final String GENERATOR_SCRIPT_PATH = "rb/report/generator.rb";
  private static final String RCOV_VERSION_OPTION = "--rcov-version";

  /**
   * Never instantiated; only the static generate method is used.
   */
  private RCovReportGenerator() {
    // do nothing
  }

  public static void generate(@NotNull final Project project,
                              @NotNull final DataContext context,
                              @NotNull final CoverageSuitesBundle suite) {
    final ExportToHTMLSettings settings = ExportToHTMLSettings.getInstance(project);
    final String outputDirectory = settings.OUTPUT_DIRECTORY;
    final boolean openInBrowser = settings.OPEN_IN_BROWSER;

    // Only the first suite in the bundle is reported, so the bundle must hold at least one suite.
    final String pathToCoverageFile = suite.getSuites()[0].getCoverageDataFileName();
    final Module module = RModuleUtil.getModule(context);
    if (module == null) {
      Messages.showErrorDialog(project,
                               RCovBundle.message("rcov.report.generator.error.module.not.found"),
                               RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }

    final String finalOutputDirectory;
    // An explicitly configured export directory takes precedence. Otherwise the module's first
    // content root is used, and a missing or invalid root stops generation.
    if (outputDirectory != null) {
      finalOutputDirectory = outputDirectory;
    } else {
      final VirtualFile moduleRootDirectory = RModuleUtil.getFirstContentRoot(module);
      if (moduleRootDirectory == null || !moduleRootDirectory.isValid()) {
        Messages.showErrorDialog(project,
                                 RCovBundle.message("rcov.report.generator.error.output.dir.not.found"),
                                 RCovBundle.message("rcov.report.generator.dialog.title"));
        return;
      }
      finalOutputDirectory = moduleRootDirectory.getPath();
    }

    final Sdk rubySdk = RubySdkType.findRubySdkForModule(module);
    if (rubySdk == null) {
      // The hint inside the message depends on the bundle check: it asks either for the project's
      // SDK or for the SDK of the named module.
      Messages.showErrorDialog(project,
                               RCovBundle.message("rcov.report.generator.error.ruby.sdk.not.found",
                                                  BundleUtil.isInRubyMine()
                                                  ? RCovBundle.message("rcov.report.generator.error.ruby.sdk.configure.project")
                                                  : RCovBundle.message("rcov.report.generator.error.ruby.sdk.configure.module",
                                                                       module.getName())),
                               RCovBundle.message("rcov.report.generator.dialog.title"));
      return;
    }

    // The generator script is resolved relative to the location of the RCovRunner class.
    final String scriptPath = RubySupportLoader.getScriptFullPath(RCovRunner.class, GENERATOR_SCRIPT_PATH);
    LOG.assertTrue(scriptPath != null);

    // If the module has an rcov gem, its version is passed on to the script.
    final GemInfo gem = GemManager.findGem(module, "rcov");
    final String consoleTitle = RCovBundle.message("rcov.report.generator.error.console.title");
    final String progressTitle = RCovBundle.message("rcov.report.generator.progress.title", suite.getPresentableName());

    final ArrayList<String> argsList = new ArrayList<String>();
    // Argument order is data file, output directory, then optionally the version option and its
    // value as two separate arguments. For gem version 0.9.8 the tail is "--rcov-version",
    // "=0.9.8".
    argsList.add(pathToCoverageFile);
    argsList.add(finalOutputDirectory);
    if (gem != null) {
      argsList.add(RCOV_VERSION_OPTION);
      argsList.add("=" + gem.getVersion());
    }
    final String[] args = argsList.toArray(new String[argsList.size()]);

    // The progress title names the suite being reported.
    final ExecutionModes.BackGroundMode generationMode = new ExecutionModes.BackGroundMode(true, progressTitle);
    generationMode.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(final ProcessEvent event) {
        // Only exit code 0 counts as success. The report is then expected at index.html directly
        // inside the output directory.
        if (event.getExitCode() == 0) {
          // The browser launch and the info dialog are posted to the Swing event thread instead of
          // running in the process listener callback.
          SwingUtilities.invokeLater(new Runnable() {
            public void run() {
              if (openInBrowser) {
                BrowserUtil.launchBrowser(finalOutputDirectory + File.separator + "index.html");
              } else {
                Messages.showInfoMessage(RCovBundle.message("rcov.report.generator.success.dialog.text",
                                                            finalOutputDirectory + File.separator + "index.html"),
                                         RCovBundle.message("rcov.report.generator.dialog.title"));
              }
            }
          });
        } else {
          // A failed run shows no dialog; this warning alone records the exit code and the
          // arguments.
          LOG.warn("RCov report generated with errors. Exit code = " + event.getExitCode() + ". Arguments: " + Arrays.asList(args).toString());
        }
      }
    });

    try {
      // If the script cannot be launched, the exception is logged and the user sees no dialog.
      RubyScriptRunner.runRubyScript(rubySdk, project, scriptPath, null, generationMode, true, consoleTitle, args);
    } catch (ExecutionException e) {
      LOG.warn(e);
    }
  }
}
