/*
 * Adds an IDE action that starts a Spork server for the current module. actionPerformed saves open
 * documents, finds the spork executable and asks for a test framework and bootstrap option.
 * runSporkScript then builds that framework's arguments and environment, and either reruns a
 * matching run configuration or creates a temporary one. update enables the action only when the
 * Spork gem is attached and its script exists. When the Spork process ends, the Rails app home
 * content is refreshed.
 */
package org.jetbrains.plugins.ruby.rails.spork;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ArrayUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.run.CucumberRunCommandLineState;
import org.jetbrains.plugins.ruby.gem.bundler.BundleExecSettings;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.actions.execution.RunRailsScriptAction;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rspec.run.RSpecRunCommandLineState;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunCommandLineState;

public class RunSporkServerScriptAction extends AnAction {
  private final static Logger LOG = Logger.getInstance(RunSporkServerScriptAction.class.getName());

  /**
   * All documents are saved first so the Spork process reads current file contents from disk.
   * Spork is launched only if the user confirms the dialog with OK.
   */
  @Override
  public void actionPerformed(@NotNull final AnActionEvent event) {

    final Module module = RModuleUtil.getModule(event.getDataContext());
    assert module != null;
    final FileDocumentManager documentManager = FileDocumentManager.getInstance();
    documentManager.saveAllDocuments();
    final File sporkExe = getSporkServerScript(module);

    // update disables the action when no script is found, so a null script here is reported as an
    // internal error.
    LOG.assertTrue(sporkExe != null, "spork executable script wasn't found!");
    SporkLaunchOptionsDialog dlg = new SporkLaunchOptionsDialog(module);
    dlg.show();
    if (dlg.isOK()) {
      runSporkScript(module, sporkExe.getPath(), dlg.getSelectedFramework(), dlg.shouldPerformBootstrap());
    }
  }

  /**
   * Fills three collections before launching: testEnv gets the framework's environment variables,
   * paramsList the Spork script arguments and scriptArgsList extra interpreter arguments. For
   * example, RSpec with bootstrap gives params ["rspec", "--bootstrap"], and Test::Unit in a Rails
   * app also gives "-Itest".
   */
  private static void runSporkScript(@NotNull final Module module, final String fileToRun, final SupportedTestFramework supportedTestFramework,
                                     boolean performBootstrap) {
    // The module must have a Ruby SDK, because each framework setup call receives it.
    final Sdk rubySDK = RubySdkType.findRubySdkForModule(module);
    assert rubySDK != null;

    final Map<String, String> testEnv = new HashMap<String, String>();
    final List<String> paramsList = new ArrayList<String>();
    final List<String> scriptArgsList = new ArrayList<String>();
    // If framework setup fails, the error is shown in a dialog and nothing is launched.
    try {
      switch (supportedTestFramework) {
        case RSPEC:
          RSpecRunCommandLineState.configureTestFrameworkSupport(testEnv, rubySDK, module);
          paramsList.add("rspec");
          break;
        case CUCUMBER:
          CucumberRunCommandLineState.configureTestFrameworkSupport(testEnv, rubySDK, module);
          paramsList.add("cucumber");
          break;
        case TEST_UNIT:
          RTestUnitRunCommandLineState.configureTestFrameworkSupport(testEnv, rubySDK, module);
          paramsList.add("testunit");
          final RailsApp rApp = RailsApp.fromModule(module);
          if (rApp != null) {
            // put the Rails test folder on the load path
            scriptArgsList.add("-Itest");
          }
          break;
        // An unexpected framework is logged and the method returns without launching.
        default:
          LOG.error("Unexpected framework: " + supportedTestFramework.name());
          return;
      }
    }
    catch (ExecutionException e) {
      Messages.showErrorDialog(e.getMessage(), RBundle.message("rails.actions.execution.run.rails.script.error.title"));
      return;
    }

    if (performBootstrap) {
      paramsList.add("--bootstrap");
    }

    // The callback attaches a listener to the started process, so the module's Rails application
    // home content is refreshed once Spork terminates.
    final ProgramRunner.Callback callback = new ProgramRunner.Callback() {
      @Override
      public void processStarted(RunContentDescriptor descriptor) {
        descriptor.getProcessHandler().addProcessListener(new ProcessAdapter() {
          @Override
          public void processTerminated(ProcessEvent event) {
            RailsFacetUtil.refreshRailsAppHomeContent(module);
          }
        });
      }
    };

    final String[] params = ArrayUtil.toStringArray(paramsList);
    final RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(module.getProject());

    // An existing configuration counts as a match only if it has the framework's default Spork
    // name and belongs to this module.
    RunnerAndConfigurationSettings runSettings = findExistingSporkRunConfFor(module, supportedTestFramework);
    if (runSettings != null) {
      // Only a temporary configuration gets its script arguments replaced by the new params and
      // bundle exec switched on. A permanent configuration with the same name runs exactly as
      // saved, and testEnv and scriptArgsList are not applied to it.
      if (runSettings.isTemporary()) {
        final RubyRunConfiguration conf = (RubyRunConfiguration)runSettings.getConfiguration();
        conf.setScriptArgs(RunConfigurationUtil.argsToString(params));
        if (BundlerUtil.isBundlerRuntimeEmulationEnabled(module)) {
          final BundleExecSettings bundleExecSettings = BundleExecSettings.getFrom(conf);
          bundleExecSettings.isBundleExecEnabled = true;
          BundleExecSettings.putTo(conf, bundleExecSettings);
        }
      }
      // Both branches run the configuration inside a read action.
      ApplicationManager.getApplication().runReadAction(new Runnable() {
        @Override
        public void run() {
          RunConfigurationUtil.executeConfiguration(module, runManagerEx, runSettings, callback);
        }
      });
    }
    else {
      ApplicationManager.getApplication().runReadAction(new Runnable() {
        @Override
        public void run() {
          // A new configuration, named after the framework, is created from the spork script,
          // params and test environment. It uses the Rails root as working directory when none is
          // set, and bundle exec when Bundler runtime emulation is on.
          final RunnerAndConfigurationSettings result = RubyRunConfigurationType.getInstance().getRubyScriptFactory().
            createConfigurationSettings(module, getDefaultSporkServerConfName(supportedTestFramework), fileToRun,
                                        params, testEnv);
          final RubyRunConfiguration rconf = (RubyRunConfiguration)result.getConfiguration();
          setRailsRootWorkingDirectory(module, rconf);
          if (BundlerUtil.isBundlerRuntimeEmulationEnabled(module)) {
            BundleExecSettings.putTo(rconf, BundleExecSettings.createSettings(true));
          }
          // The extra interpreter arguments are appended after any the factory already set, with a
          // space between. For example, "-w" becomes "-w -Itest"; with an empty list the Ruby
          // arguments stay unchanged.
          final String resultRubyArgs = rconf.getRubyArgs();
          final String scriptArgs = RunConfigurationUtil.argsToString(ArrayUtil.toStringArray(scriptArgsList));
          if (!StringUtil.isEmpty(scriptArgs)) {
            rconf.setRubyArgs(StringUtil.isEmpty(resultRubyArgs) ? scriptArgs : resultRubyArgs + ' ' + scriptArgs);
          }
          // It is registered as temporary before execution, so a later launch finds it by name and
          // updates it instead of creating another.
          runManagerEx.setTemporaryConfiguration(result);
          RunConfigurationUtil.executeConfiguration(module, runManagerEx, result, callback);
        }
      });
    }
  }

  /**
   * Sets the working directory only when it is blank and the module is a Rails app, using the
   * Rails application root in system-dependent form. A directory the user already set is kept.
   */
  static void setRailsRootWorkingDirectory(Module module, RubyRunConfiguration rconf) {
    if (StringUtil.isEmptyOrSpaces(rconf.getWorkingDirectory())) {
      final RailsApp railsApp = RailsApp.fromModule(module);
      if (railsApp != null) {
        final VirtualFile root = railsApp.getRailsApplicationRoot();
        assert root != null;
        rconf.setWorkingDirectory(FileUtil.toSystemDependentName(root.getPath()));
      }
    }
  }

  /**
   * Scans every Ruby run configuration in the project and returns the first one with the
   * framework's default Spork name and this module, or null if none matches. The module check
   * matters because several modules can each have a configuration with the same name.
   */
  @Nullable
  public static RunnerAndConfigurationSettings findExistingSporkRunConfFor(@NotNull final Module module,
                                                                           @NotNull final SupportedTestFramework supportedTestFramework) {
    final RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(module.getProject());
    for (RunnerAndConfigurationSettings runSettings : runManagerEx.getConfigurationSettings(RubyRunConfigurationType.getInstance())) {
      final RubyRunConfiguration rubyRunConfiguration = (RubyRunConfiguration)runSettings.getConfiguration();
      final String name = rubyRunConfiguration.getName();
      if (getDefaultSporkServerConfName(supportedTestFramework).equals(name) && module.equals(rubyRunConfiguration.getModule())) {
        return runSettings;
      }
    }
    return null;
  }

  /**
   * The name is a localized message with the framework's presentable name filled in, giving one
   * name per framework.
   */
  public static String getDefaultSporkServerConfName(@NotNull SupportedTestFramework supportedTestFramework) {
    return RBundle.message("spork.run.drb_server.run.conf.name", supportedTestFramework.getPresentableName());
  }

  /**
   * Starts from the shared Rails script visibility rules and only narrows them. An enabled action
   * is disabled when the Spork gem is not attached or its executable script cannot be found.
   */
  @Override
  public void update(@NotNull AnActionEvent event) {
    RunRailsScriptAction.setEnableAndVisibilityFlags(event);
    if (event.getPresentation().isEnabled()) {
      Module module = RModuleUtil.getModule(event.getDataContext());

      assert module != null;
      boolean notCustomizable = !SporkUtil.isSporkGemAttached(module) || getSporkServerScript(module) == null;
      if (notCustomizable) {
        event.getPresentation().setEnabled(false);
      }
    }
  }

  /**
   * Returns the spork executable only if the path resolved for the module exists and is a regular
   * file. A missing path, a directory, or a SecurityException thrown by the file checks all give
   * null.
   */
  @Nullable
  private static File getSporkServerScript(@NotNull final Module module) {
    final String sporkServerPath = SporkUtil.getSporkExecutablePath(module);
    if (sporkServerPath == null) {
      return null;
    }

    final File sporkServerScript = new File(sporkServerPath);
    try {
      return sporkServerScript.exists() && sporkServerScript.isFile()? sporkServerScript : null;
    }
    catch (SecurityException e) {
      return null;
    }
  }

  /**
   * The settings panel is created in createCenterPanel, which init() calls from the constructor.
   * The getters assert that the panel exists and are meant to be used after the dialog has been
   * shown.
   */
  private static class SporkLaunchOptionsDialog extends DialogWrapper {
    private SporkServerLaunchSettings launchSettings;
    private final Module module;

    protected SporkLaunchOptionsDialog(Module module) {
      super(module.getProject(), true);
      this.module = module;
      setTitle(RBundle.message("spork.run.settings.title"));
      init();
    }

    @NotNull
    public SupportedTestFramework getSelectedFramework() {
      assert launchSettings != null;
      return launchSettings.getSelectedFramework();
    }

    public boolean shouldPerformBootstrap() {
      assert launchSettings != null;
      return launchSettings.performBootstrap();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
      launchSettings = new SporkServerLaunchSettings(module);
      return launchSettings.getContentPane();
    }

    /**
     * Offers only the OK action, with a custom caption, and Cancel.
     */
    @Override
    protected Action[] createActions() {
      setOKButtonText(RBundle.message("spork.run.settings.button.ok.caption"));
      return new Action[]{getOKAction(), getCancelAction()};
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      assert launchSettings != null;
      return launchSettings.getPreferredFocusedComponent();
    }
  }

}
