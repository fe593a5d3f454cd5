/*
 * Collects generator names for a popup and runs the one chosen. The constructor picks the first
 * module whose content root holds a Rails application, finds its rails script under that root, and
 * then synchronously runs the script with "generate --help". It parses the help text into names
 * that getElementNames hands to the popup. A missing SDK or script, a failed launch or a non-zero
 * exit leaves the list empty. performAction asks for arguments, builds a Ruby script run
 * configuration from the module, script and root found in the constructor, and starts it.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.Output;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.ruby.run.RubyScriptRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The generators of the project's Rails application, as its script lists them under their headings in
 * "rails generate --help". The one chosen runs with the user's arguments in a run console in the application root,
 * which is refreshed when it ends.
 */
public class GeneratorsPopupModel extends AbstractActionsPopupModel {
  private static final Logger LOG = Logger.getInstance(GeneratorsPopupModel.class.getName());
  /**
   * Tried in this order; the first that exists under the application root is used.
   */
  @NonNls private static final String[] RAILS_SCRIPTS = {"bin/rails", "script/rails"};
  @NonNls private static final String GENERATE = "generate";

  private final Module myModule;
  private final VirtualFile myRoot;
  private final VirtualFile myScript;
  private final String[] myGenerators;

  public GeneratorsPopupModel(@NotNull final Project project, @NotNull final Component component) {
    super(project, component);
    Module railsModule = null;
    StandardRailsPaths paths = null;
    // Modules are checked in ModuleManager order and the first with a Rails application wins; with
    // none, paths ends null from the last check, so myModule and myRoot both stay null.
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      paths = RailsFacetUtil.getRailsAppPaths(module);
      if (paths != null) {
        railsModule = module;
        break;
      }
    }
    myModule = railsModule;
    myRoot = paths != null ? paths.getRoot() : null;
    VirtualFile script = null;
    // The loop ends at the first script found and never runs when there is no root.
    for (int i = 0; myRoot != null && script == null && i < RAILS_SCRIPTS.length; i++) {
      script = myRoot.findFileByRelativePath(RAILS_SCRIPTS[i]);
    }
    myScript = script;
    // Must come after the fields above are set, since findGenerators reads myModule, myScript and
    // myRoot.
    myGenerators = findGenerators();
  }

  @NotNull
  private String[] findGenerators() {
    final Sdk sdk = RubySdkType.findRubySdkForModule(myModule);
    // Without an SDK or a script there is nothing to run, so the popup gets an empty list.
    if (sdk == null || myScript == null) {
      return new String[0];
    }
    final Output output;
    try {
      // SameThreadMode blocks the constructor, with the given progress text, until the script
      // ends; it runs in the application root with the arguments generate and --help.
      output = RubyScriptRunner.runRubyScript(sdk, myProject, myScript.getPath(), myRoot.getPath(),
                                              new ExecutionModes.SameThreadMode(RBundle.message("rails.generators.popup.list.progress")),
                                              false, null, GENERATE, "--help");
    }
    catch (ExecutionException e) {
      LOG.warn(e);
      return new String[0];
    }
    // A null output is logged as "no interpreter"; otherwise the script's stderr goes into the
    // warning.
    if (output == null || output.getExitCode() != 0) {
      LOG.warn("rails generate --help failed: " + (output != null ? output.getStderr() : "no interpreter"));
      return new String[0];
    }
    return parseGenerators(output.getStdout());
  }

  /**
   * The names indented under a heading ("Rails:", "ActiveRecord:", ...), one a line.
   */
  @NotNull
  static String[] parseGenerators(@NotNull final String help) {
    final List<String> names = new ArrayList<String>();
    boolean underHeading = false;
    // For "Rails:\n  controller\n  model\n\nTestUnit:\n  test_unit:model" the result is
    // controller, model and test_unit:model. A heading line starts with a non-space and ends with
    // a colon. A name line is exactly two spaces and one token. An unindented line, including an
    // empty one, ends the heading. More deeply indented lines keep it without adding a name.
    for (String line : help.split("\r?\n")) {
      if (line.matches("\\S.*:")) {
        underHeading = true;
      }
      else if (underHeading && line.matches("  \\S+")) {
        names.add(line.trim());
      }
      else if (!line.startsWith(" ")) {
        underHeading = false;
      }
    }
    // Names keep the order they appear in, and a name listed under two headings appears twice.
    return names.toArray(new String[names.size()]);
  }

  @NotNull
  public String[] getElementNames() {
    return myGenerators;
  }

  public void performAction(@NotNull final String name) {
    final String args = Messages.showInputDialog(myProject, RBundle.message("rails.generators.popup.arguments", name),
                                                 RBundle.message("rails.generators.popup.title"), RailsIcons.GENERATOR_ICON);
    // Cancelling gives null and nothing runs; an empty answer still runs the generator, with no
    // extra arguments.
    if (args == null) {
      return;
    }
    // The configuration gets generate and the generator name as script arguments, and the user's
    // text is then appended after a space exactly as typed.
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(myModule, RBundle.message("rails.generators.popup.run.name", name), myScript.getPath(),
                                   new String[]{GENERATE, name}, null);
    final RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setScriptArgs(configuration.getScriptArgs() + " " + args);
    // The generator runs in the application root, so the paths it writes are relative to that
    // root.
    configuration.setWorkingDirectory(myRoot.getPath());
    RunConfigurationUtil.executeConfiguration(myModule, RunManagerEx.getInstanceEx(myProject), settings, new ProgramRunner.Callback() {
      public void processStarted(final RunContentDescriptor descriptor) {
        descriptor.getProcessHandler().addProcessListener(new ProcessAdapter() {
          public void processTerminated(final ProcessEvent event) {
            // When the process ends the root is refreshed synchronously and recursively, so the
            // generated files show in the project.
            myRoot.refresh(false, true);
          }
        });
      }
    });
  }
}
