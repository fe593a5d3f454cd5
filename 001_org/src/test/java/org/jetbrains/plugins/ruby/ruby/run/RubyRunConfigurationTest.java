/*
 * Runs a Ruby script configuration through the host's run machinery with a real SDK process, and
 * checks the console output, file links, the missing-SDK error, and the ChooseRunConfiguration
 * action with its dialog answered by test handlers. openProject runs once per class: it turns on
 * unit-test mode, sets the config path, writes script.rb and opens the project whose module every
 * test shares. A run goes from scriptConfiguration to run, which executes through RubyRunner;
 * lastRun then takes the newest descriptor and finishedConsole waits for its process and output.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.Function;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.Container;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;

// The run core through the Ruby script configuration: its console, links, a missing SDK, and the host's chooser with its dialog.
public class RubyRunConfigurationTest {
  /**
   * JUnit fills this rule before the static openProject runs, which uses it for the config folder
   * and the script folder.
   */
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  /**
   * The module of the project opened once in openProject, shared by every test.
   */
  private static Module module;

  @BeforeClass
  public static void openProject() throws Exception {
    // Unit-test mode is set first, before anything from the application is touched.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File dir = temp.newFolder("scripts");
    write(new File(dir, "script.rb"), "puts ARGV.inspect\nputs ENV['GREETING']\nraise 'boom'\n");
    module = Main.openProject(dir).getModule();
    // Running an empty task on the event thread and waiting for it lets the events queued while
    // the project opened finish before any test starts.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  public static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    final FileWriter writer = new FileWriter(file);
    writer.write(text);
    writer.close();
  }

  /**
   * Attaches the SDK's gem to the module; unit-test mode runs no gem command, so the gem roots are
   * given here.
   */
  public static GemInfo attachSdkGem(Module module, String name) {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final List<String> roots = new ArrayList<String>();
    for (String path : GemRunner.environment(null, sdk, "gempath").split(File.pathSeparator)) {
      roots.add("file://" + path + "/gems");
    }
    GemManager.getInstance().refreshRootsInTestMode(sdk, roots);
    final GemInfo gem = GemSearchUtil.findGem(sdk, name);
    // Fails the calling test when the SDK has no gem of that name.
    assertNotNull("the " + name + " gem of the SDK", gem);
    GemUtil.addGems(module, Collections.singleton(gem));
    return gem;
  }

  /**
   * Waits for the run's process to end and its output to reach the console.
   */
  @SuppressWarnings("unchecked")
  public static <T> T finishedConsole(RunContentDescriptor descriptor) throws Exception {
    // Fails if the process has not ended within 30 seconds.
    assertTrue(descriptor.getProcessHandler().waitFor(30000));
    // Waiting for an empty task on the event thread lets queued console output be printed before
    // the text is read.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    // Unchecked: the caller picks the console type, and a wrong pick throws ClassCastException at
    // the call site.
    return (T)descriptor.getExecutionConsole();
  }

  public static RunContentDescriptor lastRun(Project project) {
    final List<RunContentDescriptor> runs = ExecutionManager.getInstance(project).getContentManager().getAllDescriptors();
    // The newest run is the last descriptor; with no runs, get(-1) throws.
    return runs.get(runs.size() - 1);
  }

  private static RubyRunConfiguration scriptConfiguration() {
    // The script path is absolute here, and the arguments and GREETING variable are the ones the
    // script prints.
    final RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "script", module.getProject().getBaseDir().getPath() + "/script.rb",
                                   new String[]{"one", "two words"}, Collections.singletonMap("GREETING", "hello"));
    return (RubyRunConfiguration)settings.getConfiguration();
  }

  private static void run(RubyRunConfiguration configuration) throws ExecutionException {
    final RubyRunner runner = new RubyRunner();
    runner.execute(DefaultRunExecutor.getRunExecutorInstance(),
                   new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, configuration, module.getProject()));
  }

  @Test
  public void scriptRunsWithArgumentsEnvironmentAndLinks() throws Exception {
    run(scriptConfiguration());
    final RunContentDescriptor descriptor = lastRun(module.getProject());
    assertEquals("script", descriptor.getDisplayName());
    final ConsoleViewImpl console = finishedConsole(descriptor);
    final String text = console.getText();
    // ARGV has two entries, so "two words" reached the script as one argument.
    assertTrue(text, text.contains("[\"one\", \"two words\"]\n") && text.contains("hello\n"));
    final int link = text.indexOf("script.rb:3");
    assertTrue(text, link > 0);
    // The link is looked up one character inside the matched text.
    final OpenFileHyperlinkInfo info = (OpenFileHyperlinkInfo)console.getHyperlinkAt(link + 1);
    assertEquals("script.rb", info.getVirtualFile().getName());
    // The line is zero-based, so script.rb:3 gives 2.
    assertEquals(2, info.getLine());
    // Plain output lines carry no link.
    assertNull(console.getHyperlinkAt(text.indexOf("hello")));
  }

  @Test
  public void missingSdkFailsWithItsMessage() {
    final RubyRunConfiguration configuration = scriptConfiguration();
    // The configuration is switched to an alternative SDK without one being given, so running
    // fails before any process starts.
    configuration.setShouldUseAlternativeSdk(true);
    try {
      run(configuration);
      fail();
    }
    catch (ExecutionException e) {
      assertEquals(RBundle.message("sdk.no.specified"), e.getMessage());
    }
  }

  @Test
  public void newConfigurationRunsWithWhatItsDialogIsGivenAndIsKept() throws Exception {
    final Project project = module.getProject();
    // Answers the chooser with the index of the Ruby configuration type among the registered
    // configuration types.
    Messages.setTestAnswer(Arrays.asList(ConfigurationTypeUtil.CONFIGURATION_TYPE_EP.getExtensions()).indexOf(RubyRunConfigurationType.getInstance()));
    // the user gives the script, relative to the project, and its arguments; the extension's tab is there too
    DialogWrapper.setTestHandler(new Function<DialogWrapper, Integer>() {
      public Integer fun(DialogWrapper dialog) {
        // The dialog's content is a tab pane: tab 0 holds the form, where component 1 is the
        // script field and component 3 the arguments field, and tab 1 is the Bundler tab.
        final JTabbedPane tabs = (JTabbedPane)dialog.getContentPane();
        assertEquals("Bundler", tabs.getTitleAt(1));
        final Container form = (Container)tabs.getComponentAt(0);
        ((JTextField)form.getComponent(1)).setText("script.rb");
        ((JTextField)form.getComponent(3)).setText("one \"two words\"");
        return DialogWrapper.OK_EXIT_CODE;
      }
    });
    try {
      // The action is run on the event thread, and this thread waits until it is done.
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          ActionManager.getInstance().getAction("ChooseRunConfiguration").actionPerformed(new AnActionEvent(new DataContext() {
            public Object getData(String dataId) {
              // The data context answers only the project key.
              return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project : null;
            }
          }, new Presentation()));
        }
      });
    }
    finally {
      // The dialog handler is cleared even when the action fails, so no later dialog is answered
      // by it.
      DialogWrapper.setTestHandler(null);
    }
    // The type argument is given explicitly because the call is chained, so nothing else fixes T.
    final String text = RubyRunConfigurationTest.<ConsoleViewImpl>finishedConsole(lastRun(project)).getText();
    assertTrue(text, text.contains("[\"one\", \"two words\"]\n"));
    // The configuration the dialog made is kept as the project's first one.
    final RubyRunConfiguration kept = (RubyRunConfiguration)RunManagerEx.getInstanceEx(project).getAllSettings().get(0).getConfiguration();
    assertEquals("script.rb", kept.getScriptPath());
    // The path stays relative to the project, and the arguments are kept as the typed string, not
    // split.
    assertEquals("one \"two words\"", kept.getScriptArgs());
  }
}
