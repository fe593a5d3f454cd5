/*
 * Holds the script path and argument string of a Ruby script run, on top of the shared Ruby
 * settings. It saves and restores them as options next to the base settings and supplies the
 * command-line state and the editor. The editor is the shared form plus script and argument rows,
 * wrapped by the extensions manager in a tab group. Every reset, apply, read and write calls the
 * base class first and then handles the two script fields.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;

/**
 * Runs a Ruby script with its arguments.
 */
public class RubyRunConfiguration extends AbstractRubyRunConfiguration<RubyRunConfiguration> {
  /**
   * These option names are stored in saved configurations; renaming either leaves values saved
   * under the old name unread.
   */
  @NonNls private static final String SCRIPT_PATH = "SCRIPT_PATH";
  @NonNls private static final String SCRIPT_ARGS = "SCRIPT_ARGS";

  /**
   * Empty strings rather than null, so a new configuration has a defined script path, which
   * RubyRunCommandLineState rejects as not specified.
   */
  private String myScriptPath = "";
  private String myScriptArgs = "";

  public RubyRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * A new state is built for every run, and the executor is not used.
   */
  public RunProfileState getState(Executor executor, ExecutionEnvironment env) throws ExecutionException {
    return new RubyRunCommandLineState(this, env);
  }

  public SettingsEditor<RubyRunConfiguration> getConfigurationEditor() {
    return RubyRunConfigurationExtensionsManager.createEditor(this, new RubyRunConfigurationEditor<RubyRunConfiguration>() {
      // Inside the anonymous editor, myScriptPath and myScriptArgs are text fields that hide the
      // configuration's string fields of the same names. They are created when the editor is
      // constructed, so these rows come before the shared working-directory and Ruby-argument
      // rows.
      private final JTextField myScriptPath = addField("run.configuration.editor.script");
      private final JTextField myScriptArgs = addField("run.configuration.editor.script.args");

      protected void resetEditorFrom(RubyRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        myScriptPath.setText(configuration.getScriptPath());
        myScriptArgs.setText(configuration.getScriptArgs());
      }

      protected void applyEditorTo(RubyRunConfiguration configuration) throws ConfigurationException {
        super.applyEditorTo(configuration);
        configuration.setScriptPath(myScriptPath.getText());
        configuration.setScriptArgs(myScriptArgs.getText());
      }
    });
  }

  public String getScriptPath() {
    return myScriptPath;
  }

  public void setScriptPath(String scriptPath) {
    myScriptPath = scriptPath;
  }

  public String getScriptArgs() {
    return myScriptArgs;
  }

  public void setScriptArgs(String scriptArgs) {
    myScriptArgs = scriptArgs;
  }

  /**
   * Both options are read from the same element as the base settings, and the current field values
   * are passed to readOption.
   */
  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myScriptPath = readOption(element, SCRIPT_PATH, myScriptPath);
    myScriptArgs = readOption(element, SCRIPT_ARGS, myScriptArgs);
  }

  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeOption(element, SCRIPT_PATH, myScriptPath);
    writeOption(element, SCRIPT_ARGS, myScriptArgs);
  }
}
