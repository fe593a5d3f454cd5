/*
 * Writes three feature files and one step definition file into a temporary project, then drives
 * the host's RunContextConfiguration and Cucumber.StepDefinition actions through hand-built data
 * contexts. runFeature runs a feature on the event thread, waits for the finished test console
 * through helpers imported from RubyRunConfigurationTest, and returns the single scenario under
 * the first root child. The project, module and files are static and shared by all tests, so the
 * step file written by one test stays for the rest.
 */
package org.jetbrains.plugins.ruby.cucumber;

import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleView;
import com.intellij.execution.testframework.sm.runner.SMTestProxy;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import host.ApplicationImpl;
import host.Main;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;

import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.*;
import static org.junit.Assert.*;

// A feature file run from the file, shown in the test tree; a step's definition found or written.
public class CucumberRunTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;
  private static File app;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    app = temp.newFolder("app");
    // cukes passes: 5 minus 2 leaves 3.
    write(new File(app, "features/cukes.feature"), "Feature: Cukes\n  Scenario: Eating cukes\n    Given I have 5 cukes\n" +
                                                   "    When I eat 2 cukes\n    Then I have 3 cukes left\n");
    // broken fails at its Then step: 5 minus 2 is 3, not 4, which gives the error message checked
    // in failingStepFailsItsScenario.
    write(new File(app, "features/broken.feature"), "Feature: Broken\n  Scenario: Eating too many\n    Given I have 5 cukes\n" +
                                                    "    When I eat 2 cukes\n    Then I have 4 cukes left\n");
    // The And step of sell matches no definition in cuke_steps.rb, which leaves it for the step
    // definition action to write.
    write(new File(app, "features/sell.feature"), "Feature: Selling\n  Scenario: Selling cukes\n    Given I have 5 cukes\n" +
                                                  "    And I sell 3 cukes to \"Bob\"\n");
    // Each definition is a regex with one (\d+) capture; the Then step raises unless the count
    // matches.
    write(new File(app, "features/step_definitions/cuke_steps.rb"),
          "Given /^I have (\\d+) cukes$/ do |count|\n  @cukes = count.to_i\nend\n\nWhen /^I eat (\\d+) cukes$/ do |count|\n" +
          "  @cukes -= count.to_i\nend\n\nThen /^I have (\\d+) cukes left$/ do |count|\n" +
          "  raise \"expected #{count} but was #{@cukes}\" unless @cukes == count.to_i\nend\n");
    module = Main.openProject(app).getModule();
    // Lets the work queued while opening the project finish before any test runs.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  // the host's "Run" on the file: the scenario of its feature
  private static SMTestProxy runFeature(final String path) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        final AnAction action = ActionManager.getInstance().getAction("RunContextConfiguration");
        final AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            // This context answers only project, module and virtual file; every other key gives
            // null.
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject()
                   : LangDataKeys.MODULE.getName().equals(dataId) ? module
                   : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(new File(app, path)) : null;
          }
        }, new Presentation());
        // update must leave the action enabled, or the file gave no runnable context and the test
        // stops here.
        action.update(event);
        assertTrue(event.getPresentation().isEnabled());
        action.actionPerformed(event);
      }
    });
    // The helpers statically imported from RubyRunConfigurationTest supply the console of the
    // project's last run once it has finished.
    final SMTRunnerConsoleView view = finishedConsole(lastRun(module.getProject()));
    final SMTestProxy feature = view.getTestsRootNode().getChildren().get(0);
    // Each feature here has exactly one scenario, so any other count fails.
    assertEquals(1, feature.getChildren().size());
    return feature.getChildren().get(0);
  }

  @Test
  public void featureRunShowsItsScenarios() throws Exception {
    final SMTestProxy scenario = runFeature("features/cukes.feature");
    assertEquals("Eating cukes", scenario.getName());
    assertEquals(SMTestProxy.State.PASSED, scenario.getState());
    // The run's name is the framework name followed by the feature file's name.
    assertEquals("Cucumber: cukes.feature", lastRun(module.getProject()).getDisplayName());
  }

  // The step definition at the caret on a step is opened, or else written
  @Test
  public void stepDefinitionIsOpenedOrCreated() throws Exception {
    runStepDefinitionAction("features/cukes.feature", 44);
    final VirtualFile steps = LocalFileSystem.getInstance().findFileByIoFile(new File(app, "features/step_definitions/cuke_steps.rb"));
    assertTrue(FileEditorManager.getInstance(module.getProject()).isFileOpen(steps));
    assertFalse(new File(app, "features/step_definitions/my_steps.rb").exists());

    // Offset 75 lies on the And line of sell.feature, whose step has no definition.
    runStepDefinitionAction("features/sell.feature", 75);
    // The new definition keeps the step's own keyword, turns 3 into (\d+) and "Bob" into a quoted
    // capture, names the captures arg1 and arg2, and has a pending body.
    assertEquals("And /^I sell (\\d+) cukes to \"([^\"]*)\"$/ do |arg1, arg2|\n  pending\nend\n",
                 new String(Files.readAllBytes(new File(app, "features/step_definitions/my_steps.rb").toPath()), "UTF-8"));
    // Rerunning sell now reaches the pending step, and the scenario shows as ignored rather than
    // failed.
    assertEquals(SMTestProxy.State.IGNORED, runFeature("features/sell.feature").getState());
  }

  private static void runStepDefinitionAction(final String path, final int offset) throws Exception {
    // The editor is opened on the feature file before the event thread task, and the context
    // returns it under the editor key.
    final Editor editor = Main.createEditor(new File(app, path), offset);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // Unlike the context in runFeature, this one has no module key.
        ActionManager.getInstance().getAction("Cucumber.StepDefinition").actionPerformed(new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject()
                   : PlatformDataKeys.EDITOR.getName().equals(dataId) ? editor
                   : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(new File(app, path)) : null;
          }
        }, new Presentation()));
      }
    });
  }

  @Test
  public void failingStepFailsItsScenario() throws Exception {
    final SMTestProxy scenario = runFeature("features/broken.feature");
    assertEquals(SMTestProxy.State.FAILED, scenario.getState());
    // The message is exactly the Ruby raise text with the count and @cukes filled in.
    assertEquals("expected 4 but was 3", scenario.getErrorMessage());
  }
}
