/*
 * Holds the settings of a Cucumber run: which features to run, name and tag filters, runner
 * options and flags, and whether a custom runner script is used. getState hands the configuration
 * to CucumberRunCommandLineState for the actual run, and the editor adds the test type and the
 * folder and file paths to the base editor's fields. readExternal and writeExternal store each
 * setting as a named option, so those names must stay stable for saved configurations to load.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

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

import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractTestRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;

/**
 * Runs Cucumber features: all in a folder, or one feature file; with name and tag filters and the
 * runner's own options.
 */
public class CucumberRunConfiguration extends AbstractTestRunConfiguration<CucumberRunConfiguration>
  implements AbstractRubyTestsRunConfigurationParams {
  /**
   * Ant-style mask for files ending in .feature at any depth; getTestFileMask returns it whatever
   * the settings.
   */
  @NonNls public static final String DEFAULT_FEATURES_MASK = "**/*.feature";

  /**
   * Keys under which each setting is written by writeOption and read by readOption; renaming one
   * makes existing saved configurations lose that value.
   */
  @NonNls private static final String FEATURES_FOLDER_PATH = "FEATURES_FOLDER_PATH";
  @NonNls private static final String FEATURES_FILE_PATH = "FEATURES_FILE_PATH";
  @NonNls private static final String NAME_FILTER = "NAME_FILTER";
  @NonNls private static final String TAGS_FILTER = "TAGS_FILTER";
  @NonNls private static final String RUNNER_OPTIONS = "RUNNER_OPTIONS";
  @NonNls private static final String RUNNER_GEM_VERSION = "RUNNER_GEM_VERSION";
  @NonNls private static final String BACKTRACE = "FULL_BACKTRACE";
  @NonNls private static final String VERBOSE = "VERBOSE";
  @NonNls private static final String USE_CUSTOM_RUNNER = "USE_CUSTOM_RUNNER";
  @NonNls private static final String CUSTOM_RUNNER_PATH = "CUSTOM_RUNNER_PATH";

  /**
   * Every string setting starts empty rather than null, and readExternal passes the field's
   * current value to readOption as its default.
   */
  private String myFeaturesFolderPath = "";
  private String myFeaturesFilePath = "";
  private String myFeatureElementNameFilter = "";
  private String myTagsFilters = "";
  private String myRunnerOptions = "";
  private String myRunnerGemVersion = "";
  /**
   * The flags default to false; they are saved as text through String.valueOf and read back with
   * Boolean.parseBoolean, so any stored text other than "true" (in any case) reads as false.
   */
  private boolean myBacktraceEnabled;
  private boolean myVerboseEnabled;
  private boolean myUseCustomCucumberRunner;
  private String myCustomCucumberRunnerPath = "";

  public CucumberRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * Each call creates a new CucumberRunCommandLineState for this configuration and the given
   * environment.
   */
  public RunProfileState getState(Executor executor, ExecutionEnvironment env) throws ExecutionException {
    return new CucumberRunCommandLineState(this, env);
  }

  public SettingsEditor<CucumberRunConfiguration> getConfigurationEditor() {
    return RubyRunConfigurationExtensionsManager.createEditor(this, new RubyRunConfigurationEditor<CucumberRunConfiguration>() {
      // The three fields are created while the anonymous editor is constructed, in this order.
      private final JComboBox myTestType = addTestTypeField();
      private final JTextField myFolder = addField("run.configuration.editor.features.folder");
      private final JTextField myFile = addField("run.configuration.editor.features.file");

      protected void resetEditorFrom(CucumberRunConfiguration configuration) {
        // Both paths are loaded whatever the test type, so switching the type in the editor keeps
        // the text of the other path.
        super.resetEditorFrom(configuration);
        myTestType.setSelectedItem(configuration.getTestType());
        myFolder.setText(configuration.getFeaturesFolderPath());
        myFile.setText(configuration.getFeaturesFilePath());
      }

      protected void applyEditorTo(CucumberRunConfiguration configuration) throws ConfigurationException {
        super.applyEditorTo(configuration);
        // Requires every item of the combo box to be a TestType, since the selection is cast
        // without a check.
        configuration.setTestType((TestType)myTestType.getSelectedItem());
        configuration.setFeaturesFolderPath(myFolder.getText());
        configuration.setFeaturesFilePath(myFile.getText());
      }
    });
  }

  public String getTestFileMask() {
    return DEFAULT_FEATURES_MASK;
  }

  public String getFeaturesFolderPath() {
    return myFeaturesFolderPath;
  }

  public void setFeaturesFolderPath(String featuresFolderPath) {
    myFeaturesFolderPath = featuresFolderPath;
  }

  public String getFeaturesFilePath() {
    return myFeaturesFilePath;
  }

  public void setFeaturesFilePath(String featuresFilePath) {
    myFeaturesFilePath = featuresFilePath;
  }

  /**
   * No setter in this class changes the name filter, tags, gem version, flags or custom runner
   * path; only readExternal sets them.
   */
  public String getFeatureElementNameFilter() {
    return myFeatureElementNameFilter;
  }

  public String getTagsFilters() {
    return myTagsFilters;
  }

  public String getRunnerOptions() {
    return myRunnerOptions;
  }

  public void setRunnerOptions(String runnerOptions) {
    myRunnerOptions = runnerOptions;
  }

  public String getRunnerGemVersion() {
    return myRunnerGemVersion;
  }

  public boolean isBacktraceEnabled() {
    return myBacktraceEnabled;
  }

  public boolean isVerboseEnabled() {
    return myVerboseEnabled;
  }

  public boolean shouldUseCustomCucumberRunner() {
    return myUseCustomCucumberRunner;
  }

  public String getCustomCucumberRunnerPath() {
    return myCustomCucumberRunnerPath;
  }

  public void readExternal(Element element) throws InvalidDataException {
    // The base class reads its own settings first; the Cucumber options follow in the same order
    // writeExternal writes them.
    super.readExternal(element);
    myFeaturesFolderPath = readOption(element, FEATURES_FOLDER_PATH, myFeaturesFolderPath);
    myFeaturesFilePath = readOption(element, FEATURES_FILE_PATH, myFeaturesFilePath);
    myFeatureElementNameFilter = readOption(element, NAME_FILTER, myFeatureElementNameFilter);
    myTagsFilters = readOption(element, TAGS_FILTER, myTagsFilters);
    myRunnerOptions = readOption(element, RUNNER_OPTIONS, myRunnerOptions);
    myRunnerGemVersion = readOption(element, RUNNER_GEM_VERSION, myRunnerGemVersion);
    myBacktraceEnabled = Boolean.parseBoolean(readOption(element, BACKTRACE, String.valueOf(myBacktraceEnabled)));
    myVerboseEnabled = Boolean.parseBoolean(readOption(element, VERBOSE, String.valueOf(myVerboseEnabled)));
    myUseCustomCucumberRunner = Boolean.parseBoolean(readOption(element, USE_CUSTOM_RUNNER, String.valueOf(myUseCustomCucumberRunner)));
    myCustomCucumberRunnerPath = readOption(element, CUSTOM_RUNNER_PATH, myCustomCucumberRunnerPath);
  }

  public void writeExternal(Element element) throws WriteExternalException {
    // The base class writes its settings first, matching the order in readExternal; the booleans
    // are written as "true" or "false".
    super.writeExternal(element);
    writeOption(element, FEATURES_FOLDER_PATH, myFeaturesFolderPath);
    writeOption(element, FEATURES_FILE_PATH, myFeaturesFilePath);
    writeOption(element, NAME_FILTER, myFeatureElementNameFilter);
    writeOption(element, TAGS_FILTER, myTagsFilters);
    writeOption(element, RUNNER_OPTIONS, myRunnerOptions);
    writeOption(element, RUNNER_GEM_VERSION, myRunnerGemVersion);
    writeOption(element, BACKTRACE, String.valueOf(myBacktraceEnabled));
    writeOption(element, VERBOSE, String.valueOf(myVerboseEnabled));
    writeOption(element, USE_CUSTOM_RUNNER, String.valueOf(myUseCustomCucumberRunner));
    writeOption(element, CUSTOM_RUNNER_PATH, myCustomCucumberRunnerPath);
  }
}
