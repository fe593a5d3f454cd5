/*
 * Builds the spork gem from ../stubs/gems and installs it into a private folder. It then opens a
 * Rails-like project with an empty Gemfile, points the SDK's gem roots at the SDK's own gem path
 * plus that folder, and attaches test-unit and spork to the module. startServer runs
 * Rails.RunSporkServer on the Swing thread with dialogs answered OK, polls the console until the
 * ready line appears, stops the process, and returns the console text. The single test starts the
 * server twice and checks that only one run configuration exists afterwards.
 */
package org.jetbrains.plugins.ruby.rails.spork;

import com.intellij.execution.RunManager;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.EmptyRunnable;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.*;
import static org.junit.Assert.*;

// The Spork DRb server for Test::Unit, started twice through one configuration, in the bundle of the
// application's Gemfile; spork is the stand-in gem built from stubs/gems.
public class RunSporkServerScriptActionTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;

  private static void run(File dir, String... command) throws Exception {
    // The child's output goes to the test's own console, and any non-zero exit fails setup.
    assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
  }

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File gems = temp.newFolder("gems");
    final File built = new File(temp.getRoot(), "spork.gem");
    // The relative path is resolved against the JVM's working directory, and the built gem is
    // written to the temporary root.
    run(new File("../stubs/gems").getAbsoluteFile(), "gem", "build", "spork.gemspec", "--output", built.getPath());
    // --local installs from the built file alone, into the private gems folder.
    run(gems, "gem", "install", "--local", "--no-document", "--no-wrappers", "--install-dir", gems.getPath(), built.getPath());
    final File app = temp.newFolder("app");
    write(new File(app, "config/environment.rb"), "# Rails environment\n");
    write(new File(app, "Gemfile"), "");
    module = Main.openProject(app).getModule();
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());

    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final List<String> roots = new ArrayList<String>();
    for (String path : GemRunner.environment(null, sdk, "gempath").split(File.pathSeparator)) {
      roots.add("file://" + path + "/gems");
    }
    // Adding the private install folder is what makes the spork gem findable by findGem below.
    roots.add("file://" + gems.getPath() + "/gems");
    GemManager.getInstance().refreshRootsInTestMode(sdk, roots);
    GemUtil.addGems(module, Collections.singleton(GemSearchUtil.findGem(sdk, "test-unit")));
    GemUtil.addGems(module, Collections.singleton(GemSearchUtil.findGem(sdk, "spork")));
  }

  private static String startServer() throws Exception {
    // Set before the action runs, so the dialog it opens is accepted.
    DialogWrapper.setTestExitCode(DialogWrapper.OK_EXIT_CODE);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        final AnAction action = ActionManager.getInstance().getAction("Rails.RunSporkServer");
        final AnActionEvent event = new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject()
                   : LangDataKeys.MODULE.getName().equals(dataId) ? module : null;
          }
        }, new Presentation());
        action.update(event);
        assertTrue(event.getPresentation().isEnabled());
        action.actionPerformed(event);
      }
    });
    final RunContentDescriptor server = lastRun(module.getProject());
    final ConsoleViewImpl console = (ConsoleViewImpl)server.getExecutionConsole();
    // Polls for up to 300 × 100 ms, about 30 seconds, draining Swing events each round so the
    // console text updates; if the ready line never appears, the caller's contains assertion
    // fails.
    for (int i = 0; i < 300 && !console.getText().contains("Spork is ready"); i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    }
    // The process is stopped and awaited for up to 10 seconds, so the second start can again
    // listen on port 8988 as the test expects.
    server.getProcessHandler().destroyProcess();
    assertTrue(server.getProcessHandler().waitFor(10000));
    assertEquals(RunSporkServerScriptAction.getDefaultSporkServerConfName(org.jetbrains.plugins.ruby.testing.SupportedTestFramework.TEST_UNIT),
                 server.getDisplayName());
    return console.getText();
  }

  @Test
  public void serverStartsAndItsConfigurationIsReused() throws Exception {
    assertTrue(startServer().contains("Spork is ready and listening on 8988 to serve testunit!"));
    assertTrue(startServer().contains("Spork is ready and listening on 8988 to serve testunit!"));
    // Two starts leaving a single setting shows that the second start reused the configuration the
    // first one made.
    assertEquals(1, RunManager.getInstance(module.getProject()).getAllSettings().size());
  }
}
