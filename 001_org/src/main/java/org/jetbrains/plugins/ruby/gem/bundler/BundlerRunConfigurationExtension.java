/*
 * Adds a "bundle exec" start mode to Ruby run configurations by rewriting the launched process's
 * environment rather than its command. Settings are stored per configuration through
 * BundleExecSettings under a fixed serialization id. The mode is active when the user enables it
 * or when a Test::Unit load-path patch is required. validateConfiguration checks that the bundler
 * gem and a Gemfile exist, and patchCommandLine relies on those checks by asserting them before it
 * sets BUNDLE_BIN_PATH, PATH, BUNDLE_GEMFILE, RUBYLIB and RUBYOPT.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.Map;

import javax.swing.Icon;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.spork.RunSporkServerScriptAction;
import org.jetbrains.plugins.ruby.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtension;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.ui.RubySdkRenderer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RTestUnitRunConfiguration;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;
import org.jetbrains.plugins.ruby.utils.OSUtil;

/**
 * Proposes 'bundle exec' start mode for the RunConfiguration.
 */
public class BundlerRunConfigurationExtension extends RubyRunConfigurationExtension {
  private static final Logger LOG = Logger.getInstance(BundlerRunConfigurationExtension.class.getName());

  /**
   * Name under which the bundler settings of a configuration are read and written by readExternal
   * and writeExternal.
   */
  @NonNls private static final String SERIALIZATION_ID = "BundlerRunConfigurationExtension";
  /**
   * Relative script path passed to Ruby with -r, so Ruby resolves it against its load path rather
   * than the working directory.
   */
  @NonNls private static final String LOADPATH_PATCH_SCRIPT_PATH = "test/unit/ui/teamcity/loadpath_patch.rb";

  /**
   * Looks for the bundler gem in the module first and then in the SDK. With considerVersion the
   * gem must satisfy ">= 0.9"; otherwise any bundler gem matches. The module is replaced by null
   * when the configuration uses an alternative SDK, so in the unversioned branch the module search
   * is skipped and only that SDK is searched.
   */
  @Nullable
  static <T extends AbstractRubyRunConfiguration> GemInfo getBundlerGem(final T configuration,
                                                                        final boolean considerVersion) {
    final Sdk sdk = configuration.getSdk();
    final Module module = configuration.shouldUseAlternativeSdk() ? null : configuration.getModule();
    GemInfo bundlerGem;

    if (considerVersion) {
      final GemDependency dependency = GemDependency.create("bundler", ">= 0.9");
      assert dependency != null;
      bundlerGem = GemSearchUtil.findGem(module, dependency);
      if (bundlerGem == null) {
        bundlerGem = GemSearchUtil.findGem(sdk, dependency);
      }
    }
    else {
      bundlerGem = module == null ? null : GemSearchUtil.findGem(module, "bundler");
      if (bundlerGem == null) {
        bundlerGem = GemSearchUtil.findGem(sdk, "bundler");
      }
    }
    return bundlerGem;
  }

  @NotNull
  protected String getSerializationId() {
    return SERIALIZATION_ID;
  }

  /**
   * Restores the bundler settings saved in the element and attaches them to the configuration,
   * where getFrom later finds them.
   */
  protected void readExternal(@NotNull final AbstractRubyRunConfiguration configuration,
                              @NotNull final Element element) throws InvalidDataException {
    final BundleExecSettings settings = BundleExecSettings.readExternal(element);
    BundleExecSettings.putTo(configuration, settings);
  }

  /**
   * Counterpart of readExternal: takes the settings currently attached to the configuration and
   * serializes them into the element.
   */
  protected void writeExternal(@NotNull final AbstractRubyRunConfiguration configuration,
                               @NotNull final Element element)
    throws WriteExternalException {
    final BundleExecSettings settings = BundleExecSettings.getFrom(configuration);
    settings.writeExternal(element);
  }

  protected Icon getIcon(@NotNull final AbstractRubyRunConfiguration runConfiguration) {
    return null;
  }

  protected <T extends AbstractRubyRunConfiguration<AbstractRubyRunConfiguration>> SettingsEditor<T> createEditor(@NotNull final AbstractRubyRunConfiguration<T> configuration) {
    return new BundlerExecSettingsEditor<T>();
  }

  protected String getEditorTitle() {
    return "Bundler";
  }

  /**
   * Every Ruby run configuration gets the Bundler tab; whether the command line is patched is
   * decided separately by isEnabledFor.
   */
  protected boolean isApplicableFor(@NotNull final AbstractRubyRunConfiguration configuration) {
    return true;
  }

  /**
   * Returns true even when bundle exec is switched off if the Test::Unit load-path patch is
   * required, so patchCommandLine still runs for those configurations.
   */
  protected boolean isEnabledFor(@NotNull final AbstractRubyRunConfiguration configuration) {
    final BundleExecSettings settings = BundleExecSettings.getFrom(configuration);
    if (settings.isBundleExecEnabled) {
      return true;
    }
    return isTestUnitLoadPathPatchRequired(configuration);
  }

  protected void patchCommandLine(@NotNull final AbstractRubyRunConfiguration configuration,
                                  @NotNull final GeneralCommandLine cmdLine,
                                  @NotNull final AbstractRubyRunConfiguration.RunnerType runnerType) {
    final Map envParams = cmdLine.getEnvParams();
    // Without an environment map there is nothing to patch, so the command line is left untouched.
    if (envParams == null) return;

    // Uses the version-aware lookup, the same one validateConfiguration performs when isExecution
    // is true.
    final GemInfo bundlerGem = getBundlerGem(configuration, true);
    final VirtualFile bundlerLibFolder = bundlerGem != null ? bundlerGem.getLibFolder() : null;
    final VirtualFile bundlerFolder = bundlerGem != null ? bundlerGem.getFile() : null;

    // These values are not null-checked here because validation before execution rejects a missing
    // or invalid bundler gem.
    assert bundlerFolder != null && bundlerLibFolder != null && bundlerLibFolder.isValid();

    final Module module = configuration.getModule();
    final RFile bundlerFile = BundlerUtil.getBundlerFile(module);
    assert bundlerFile != null;

    // Points the process at the bin folder inside the bundler gem's own folder.
    envParams.put("BUNDLE_BIN_PATH", bundlerFolder.getPath() + "/bin");

    //  bundle folder from the Bundler config, otherwise the default bundle dir
    VirtualFile bundleFolder = BundlerUtil.getBundlerGemsDirFromConfig(module);
    // The bundle directory from the Bundler config takes precedence; the default directory for the
    // gem and SDK is used only when the config names none.
    if (bundleFolder == null) {
      bundleFolder = BundlerUtil.getDefaultBundleDir(bundlerGem, configuration.getSdk());
    }
    //  put the bundle's bin folder first on PATH
    if (bundleFolder != null) {
      // For a bundle folder "vendor/bundle" this yields "vendor/bundle/bin" in system-dependent
      // form, which is prepended so bundled executables win over those already on PATH.
      final String bundleBin = FileUtil.toSystemDependentName(bundleFolder.getPath()) + File.separator + "bin";
      final String pathVariableName = OSUtil.getPATHenvVariableName();
      final String oldPATHvalue = (String)envParams.get(pathVariableName);
      envParams.put(pathVariableName, OSUtil.prependToPATHenvVariable(oldPATHvalue, bundleBin));
    }

    final VirtualFile bundlerGemsFile = bundlerFile.getVirtualFile();
    if (bundlerGemsFile != null) {
      envParams.put("BUNDLE_GEMFILE", bundlerGemsFile.getPath());
    }

    // Appends bundler's lib folder to RUBYLIB so that the "-rbundler/setup" option added below can
    // be resolved.
    final String oldRUBYLIBvalue = (String)envParams.get("RUBYLIB");
    final String path = bundlerLibFolder.getPath();
    final String newRUBYLIBvalue = OSUtil.appendToRUBYLIBEnvVariable(oldRUBYLIBvalue, path);
    envParams.put("RUBYLIB", newRUBYLIBvalue);

    String rubyOpt = "";
    // Debug runs also add the plugin's bundled gems script folder to RUBYLIB and preload
    // debug_preloader.rb ahead of bundler/setup.
    if (runnerType == AbstractRubyRunConfiguration.RunnerType.DEBUG) {
      final String gemsPath = RubySupportLoader.getScriptFullPath(RubySupportLoader.class, "rb/gems");
      assert gemsPath != null;
      final String debugRUBYLIBvalue = OSUtil.appendToRUBYLIBEnvVariable(newRUBYLIBvalue, gemsPath);
      envParams.put("RUBYLIB", debugRUBYLIBvalue);
      rubyOpt += "-rdebug_preloader.rb ";
    }

    final String oldRUBYOPTvalue = (String)envParams.get("RUBYOPT");
    // Example: a debug run that needs the Test::Unit patch, with an existing RUBYOPT of "-w", ends
    // with "-rdebug_preloader.rb -rbundler/setup -rtest/unit/ui/teamcity/loadpath_patch.rb -w".
    String newRUBYOPTvalue = rubyOpt + "-rbundler/setup";

    // Test::Unit load path patch
    if (isTestUnitLoadPathPatchRequired(configuration)) {
      newRUBYOPTvalue += " -r" + LOADPATH_PATCH_SCRIPT_PATH;
    }

    // Options already present in RUBYOPT are kept but placed after the ones added here.
    if (!StringUtil.isEmpty(oldRUBYOPTvalue)) {
      newRUBYOPTvalue += " " + oldRUBYOPTvalue;
    }
    envParams.put("RUBYOPT", newRUBYOPTvalue);

  }

  /**
   * Checks the SDK first and then the two conditions that patchCommandLine asserts: a valid
   * bundler lib folder and a Gemfile in the module.
   */
  protected <T extends AbstractRubyRunConfiguration> void validateConfiguration(@NotNull final AbstractRubyRunConfiguration<T> configuration,
                                                                                final boolean isExecution)
    throws Exception {
    RunConfigurationUtil.inspectSDK(configuration, isExecution);

    // The ">= 0.9" version requirement is enforced only when validating for execution; otherwise
    // any bundler gem passes.
    final GemInfo bundlerGem = getBundlerGem(configuration, isExecution);
    final VirtualFile bundlerLibFolder = bundlerGem != null ? bundlerGem.getLibFolder() : null;

    if (bundlerLibFolder == null || !bundlerLibFolder.isValid()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("Cannot find Bundler in " + RubySdkRenderer.getSdkText(configuration.getSdk()) + " SDK.", isExecution);
    }

    final RFile bundlerFile = BundlerUtil.getBundlerFile(configuration.getModule());
    if (bundlerFile == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException("No Gemfile found", isExecution);
    }
  }

  /**
   * For configurations created from a location, only test configurations get bundle emulation, and
   * only when auto emulation has not been disabled through the VM options.
   */
  protected <T extends AbstractRubyRunConfiguration> void extendCreatedConfiguration(
    @NotNull final AbstractRubyRunConfiguration<T> configuration,
    @NotNull final Location location) {
    if (!RubyVMOptions.isAutoBundlerEmulationDisabled() && configuration instanceof AbstractTestRunConfiguration) {
      BundlerUtil.enableBundleEmulationIfNeeded(location.getModule(), configuration);
    }
  }

  /**
   * Template configurations start with freshly constructed default settings rather than copied
   * ones.
   */
  protected <T extends AbstractRubyRunConfiguration> void extendTemplateConfiguration(
    @NotNull final AbstractRubyRunConfiguration<T> configuration) {
    final BundleExecSettings settings = new BundleExecSettings();
    BundleExecSettings.putTo(configuration, settings);
  }

  protected void attachToProcess(@NotNull final AbstractRubyRunConfiguration configuration,
                                 @NotNull final OSProcessHandler handler,
                                 @NotNull final AbstractRubyRunConfiguration.RunnerType runnerType) {}

  /**
   * Decides whether Test::Unit needs the load-path patch under Bundler. Test::Unit configurations
   * and Rake tasks that attach a Test::Unit based framework need it only when the module has both
   * the test-unit gem and a Gemfile. Rails server configurations never need it. Plain Ruby
   * configurations need it when they start a Spork Test::Unit server.
   */
  public static <T extends AbstractRubyRunConfiguration> boolean isTestUnitLoadPathPatchRequired(
    @NotNull final AbstractRubyRunConfiguration<T> configuration) {
    if (configuration instanceof RTestUnitRunConfiguration ||
        (configuration instanceof RakeRunConfiguration &&
         SupportedTestFramework.containsTestUnitBasedFramework(
           ((RakeRunConfiguration)configuration).getAttachedTestFrameworks()))) {
      final Module module = configuration.getModule();
      return module != null && TestUnitUtil.isTestUnitGemAttached(module) && BundlerUtil.getBundlerFile(module) != null;
    }
    if (configuration instanceof RailsServerRunConfiguration) {
      return false;
    }
    if (configuration instanceof RubyRunConfiguration) {
      final RubyRunConfiguration rubyRunConfiguration = (RubyRunConfiguration)configuration;

      //  check that current run configuration is 'Run Spork Test::Unit Server'
      final String confName = rubyRunConfiguration.getName();
      // Matching by name prefix covers configurations named after the default Spork Test::Unit
      // server name.
      if (confName.startsWith(RunSporkServerScriptAction.getDefaultSporkServerConfName(SupportedTestFramework.TEST_UNIT))) {
        return true;
      }
      //  spork script started with the 'testunit' argument
      final String scriptPath = rubyRunConfiguration.getScriptPath();
      // Otherwise a script whose path ends in "/spork" counts when its arguments contain
      // "testunit".
      if (scriptPath != null
          && scriptPath.endsWith("/spork")
          && rubyRunConfiguration.getScriptArgs().contains("testunit")) {
        return true;
      }
    }
    return false;
  }

}
