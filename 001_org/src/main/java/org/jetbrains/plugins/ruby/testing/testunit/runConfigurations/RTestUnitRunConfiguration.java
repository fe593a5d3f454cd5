/*
 * Holds the settings of a Test::Unit run configuration: a folder and file mask, a script path, a
 * qualified class name and a method name, alongside the test type kept by the base class. getState
 * hands the configuration to RTestUnitRunCommandLineState, which reads these fields when the run
 * starts; the settings editor copies them to and from its fields, and readExternal and
 * writeExternal store them as named options. Which fields matter depends on the test type; the
 * others are kept but not used by the run.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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
 * Runs Test::Unit tests: all test files in a folder that match a mask, a test script, a test class
 * of a script or one of its test methods.
 */
public class RTestUnitRunConfiguration extends AbstractTestRunConfiguration<RTestUnitRunConfiguration>
  implements AbstractRubyTestsRunConfigurationParams {
  /**
   * A glob for files ending in _test.rb at any depth, e.g. test/models/user_test.rb; the mask
   * field below starts empty rather than with this value.
   */
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/*_test.rb";

  /**
   * Keys under which writeExternal stores each field and readExternal looks it up; changing one
   * changes the stored form of the settings.
   */
  @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
  @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
  @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
  @NonNls private static final String TEST_CLASS_NAME = "TEST_CLASS_NAME";
  @NonNls private static final String TEST_METHOD_NAME = "TEST_METHOD_NAME";

  /**
   * Each field starts as an empty string, not null, so a new configuration hands empty values to
   * the command line until they are set.
   */
  private String myTestsFolderPath = "";
  private String myTestFileMask = "";
  private String myTestScriptPath = "";
  private String myTestQualifiedClassName = "";
  private String myTestMethodName = "";

  public RTestUnitRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  /**
   * A new command line state for every run, built from this configuration as it is at that moment.
   */
  public RunProfileState getState(Executor executor, ExecutionEnvironment env) throws ExecutionException {
    return new RTestUnitRunCommandLineState(this, env);
  }

  public SettingsEditor<RTestUnitRunConfiguration> getConfigurationEditor() {
    return RubyRunConfigurationExtensionsManager.createEditor(this, new RubyRunConfigurationEditor<RTestUnitRunConfiguration>() {
      private final JComboBox myTestType = addTestTypeField();
      private final JTextField myFolder = addField("run.configuration.editor.tests.folder");
      private final JTextField myMask = addField("run.configuration.editor.tests.mask");
      private final JTextField myScript = addField("run.configuration.editor.test.script");
      private final JTextField myClass = addField("run.configuration.editor.test.class");
      private final JTextField myMethod = addField("run.configuration.editor.test.method");

      // This method and applyEditorTo must cover the same fields in pairs, or a value will be
      // shown but not saved, or saved but not shown.
      protected void resetEditorFrom(RTestUnitRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        myTestType.setSelectedItem(configuration.getTestType());
        myFolder.setText(configuration.getTestsFolderPath());
        myMask.setText(configuration.getTestFileMask());
        myScript.setText(configuration.getTestScriptPath());
        myClass.setText(configuration.getTestQualifiedClassName());
        myMethod.setText(configuration.getTestMethodName());
      }

      protected void applyEditorTo(RTestUnitRunConfiguration configuration) throws ConfigurationException {
        super.applyEditorTo(configuration);
        // The selected item is cast to TestType, so the combo box is expected to hold only
        // TestType values; another item type would throw ClassCastException here.
        configuration.setTestType((TestType)myTestType.getSelectedItem());
        configuration.setTestsFolderPath(myFolder.getText());
        configuration.setTestFileMask(myMask.getText());
        configuration.setTestScriptPath(myScript.getText());
        configuration.setTestQualifiedClassName(myClass.getText());
        configuration.setTestMethodName(myMethod.getText());
      }
    });
  }

  /**
   * The getters and setters keep values exactly as given, null included; the editor stores field
   * text as typed, untrimmed.
   */
  public String getTestsFolderPath() {
    return myTestsFolderPath;
  }

  public void setTestsFolderPath(String testsFolderPath) {
    myTestsFolderPath = testsFolderPath;
  }

  public String getTestFileMask() {
    return myTestFileMask;
  }

  public void setTestFileMask(String testFileMask) {
    myTestFileMask = testFileMask;
  }

  public String getTestScriptPath() {
    return myTestScriptPath;
  }

  public void setTestScriptPath(String testScriptPath) {
    myTestScriptPath = testScriptPath;
  }

  public String getTestQualifiedClassName() {
    return myTestQualifiedClassName;
  }

  public void setTestQualifiedClassName(String testQualifiedClassName) {
    myTestQualifiedClassName = testQualifiedClassName;
  }

  public String getTestMethodName() {
    return myTestMethodName;
  }

  public void setTestMethodName(String testMethodName) {
    myTestMethodName = testMethodName;
  }

  public void readExternal(Element element) throws InvalidDataException {
    // The base class reads its settings first; each option is then read with the field's current
    // value passed as the third argument.
    super.readExternal(element);
    myTestsFolderPath = readOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    myTestFileMask = readOption(element, TEST_FILE_MASK, myTestFileMask);
    myTestScriptPath = readOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    myTestQualifiedClassName = readOption(element, TEST_CLASS_NAME, myTestQualifiedClassName);
    myTestMethodName = readOption(element, TEST_METHOD_NAME, myTestMethodName);
  }

  public void writeExternal(Element element) throws WriteExternalException {
    // Written in the same key order as readExternal reads them, after the base class settings.
    super.writeExternal(element);
    writeOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    writeOption(element, TEST_FILE_MASK, myTestFileMask);
    writeOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    writeOption(element, TEST_CLASS_NAME, myTestQualifiedClassName);
    writeOption(element, TEST_METHOD_NAME, myTestMethodName);
  }
}
