/*
 * Runs a Ruby script configuration with bundle exec enabled. The script must see the bundle's
 * Gemfile, the bundler setup option and a gem from the Gemfile; once the Gemfile is gone, the run
 * must be refused with a message. The workspace file is written before the project opens, so the
 * configuration comes from the saved run manager state. The run goes through the host's
 * ChooseRunConfiguration action, and the output is read from the finished console using helpers of
 * RubyRunConfigurationTest.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import host.ApplicationImpl;
import host.Main;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;

import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.*;
import static org.junit.Assert.*;

// A Ruby script configuration with "bundle exec" on, run through the host's run command.
public class BundlerRunConfigurationExtensionTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static void runFirstConfiguration(final Module module) throws Exception {
    // Answer 0 picks the first choice whenever the action asks a question.
    Messages.setTestAnswer(0);
    // The action runs on the event thread, and this call waits until it returns.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ActionManager.getInstance().getAction("ChooseRunConfiguration").actionPerformed(new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            // Only the project is given to the action; every other data key gets null.
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject() : null;
          }
        }, new Presentation()));
      }
    });
  }

  @Test
  public void scriptRunsInTheBundleAndNeedsAGemfile() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File dir = temp.newFolder("app");
    // The Gemfile takes the hello gem from the local hello folder, so nothing has to be
    // downloaded.
    write(new File(dir, "Gemfile"), "gem \"hello\", :path => \"hello\"\n");
    write(new File(dir, "hello/hello.gemspec"), "Gem::Specification.new do |s|\n  s.name = \"hello\"\n  s.version = \"1.0.0\"\n"
                                                + "  s.summary = \"hello\"\n  s.authors = [\"me\"]\nend\n");
    write(new File(dir, "hello/lib/hello.rb"), "puts \"hello loaded\"\n");
    // The script prints BUNDLE_GEMFILE, then RUBYOPT, and then requiring hello prints "hello
    // loaded". The three assertions below read these lines in that order.
    write(new File(dir, "script.rb"), "puts ENV[\"BUNDLE_GEMFILE\"]\nputs ENV[\"RUBYOPT\"]\nrequire \"hello\"\n");
    write(new File(dir, ".idea/workspace.xml"), "<project><component name=\"RunManager\">"
      + "<configuration name=\"script\" type=\"RubyRunConfigurationType\" factoryName=\"Ruby\">"
      + "<option name=\"SCRIPT_PATH\" value=\"" + dir + "/script.rb\"/><option name=\"WORK DIR\" value=\"" + dir + "\"/>"
      + "<EXTENSION ID=\"BundlerRunConfigurationExtension\" bundleExecEnabled=\"true\"/></configuration></component></project>");
    final Module module = Main.openProject(dir).getModule();
    // Attaches the SDK's bundler gem to the module before the run.
    attachSdkGem(module, "bundler");

    runFirstConfiguration(module);
    final String text = RubyRunConfigurationTest.<ConsoleViewImpl>finishedConsole(lastRun(module.getProject())).getText();
    final String[] lines = text.split("\n");
    assertEquals(text, dir + "/Gemfile", lines[0]);
    // Under bundle exec, RUBYOPT holds -rbundler/setup, so the bundle is set up before the script
    // runs.
    assertTrue(text, lines[1].contains("-rbundler/setup"));
    assertEquals(text, "hello loaded", lines[2]);

    assertTrue(new File(dir, "Gemfile").delete());
    // Tells the virtual file system about the deletion, so the next run sees no Gemfile.
    module.getProject().getBaseDir().refresh(false, true);
    runFirstConfiguration(module);
    // This time the run stops with this message instead of starting the script.
    assertEquals("No Gemfile found", Messages.getLastTestMessage());
  }
}
