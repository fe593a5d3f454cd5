/*
 * Sets up a Rails-like project whose script/rails prints its arguments and working directory,
 * together with a workspace.xml that holds two Rails server run configurations differing only in
 * name and server type. runChosen answers the configuration chooser with an index, runs
 * ChooseRunConfiguration on the Swing thread, and returns the finished console text, so a test
 * sees the exact arguments script/rails received. The other test builds a template configuration
 * with server type trinidad and asks the JRuby command-line generator directly for its parameters
 * and script.
 */
package org.jetbrains.plugins.ruby.rails.run;

import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.execution.impl.ConsoleViewImpl;
import host.ApplicationImpl;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest;
import host.Main;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfigurationType;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline.JRubyServerRunCommandLineGenerator;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest.*;

// The Rails server command line, from a configuration chosen in the host's run command.
public class RailsServerRunConfigurationTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static Module module;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File app = temp.newFolder("app");
    write(new File(app, "config/environment.rb"), "# Rails environment\n");
    // The script prints the argument array on one line and then the working directory, which is
    // the shape the expected console text has.
    write(new File(app, "script/rails"), "puts ARGV.inspect\nputs Dir.pwd\n");
    final String server = "<configuration name=\"%s\" type=\"RailsRunConfigurationType\" factoryName=\"Rails\">"
                          + "<option name=\"IP_ADDRESS\" value=\"127.0.0.1\"/><option name=\"PORT\" value=\"3123\"/>"
                          + "<option name=\"RAILS_ENV\" value=\"test\"/><option name=\"SERVER_TYPE\" value=\"%s\"/></configuration>";
    // "default" is written before "webrick", and runChosen's indexes 0 and 1 rely on that order.
    write(new File(app, ".idea/workspace.xml"), "<project><component name=\"RunManager\">" + String.format(server, "default", "Default")
                                                + String.format(server, "webrick", "webrick") + "</component></project>");
    module = Main.openProject(app).getModule();
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  private static String runChosen(int index) throws Exception {
    // The answer is set before the action runs, because the chooser asks for it during
    // actionPerformed.
    Messages.setTestAnswer(index);
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        ActionManager.getInstance().getAction("ChooseRunConfiguration").actionPerformed(new AnActionEvent(new DataContext() {
          public Object getData(String dataId) {
            return PlatformDataKeys.PROJECT.getName().equals(dataId) ? module.getProject() : null;
          }
        }, new Presentation()));
      }
    });
    // The explicit type argument makes finishedConsole return a ConsoleViewImpl so that its text
    // can be read.
    return RubyRunConfigurationTest.<ConsoleViewImpl>finishedConsole(lastRun(module.getProject())).getText();
  }

  @Test
  public void serverCommandLines() throws Exception {
    final String root = module.getProject().getBaseDir().getPath();
    // The Default server type adds no server name after "server", while webrick adds its own name;
    // the working directory is the project's base dir.
    assertEquals("[\"server\", \"-b\", \"127.0.0.1\", \"-p\", \"3123\", \"-e\", \"test\"]\n" + root + "\n", runChosen(0));
    assertEquals("[\"server\", \"webrick\", \"-b\", \"127.0.0.1\", \"-p\", \"3123\", \"-e\", \"test\"]\n" + root + "\n", runChosen(1));
  }

  @Test
  public void jrubyServerPassesOnlyThePort() {
    // A template built from the first factory, not one of the configurations read from
    // workspace.xml.
    final RailsServerRunConfiguration configuration = (RailsServerRunConfiguration)RailsServerRunConfigurationType.getInstance()
      .getConfigurationFactories()[0].createTemplateConfiguration(module.getProject());
    configuration.setServerType("trinidad");
    final JRubyServerRunCommandLineGenerator generator = new JRubyServerRunCommandLineGenerator(configuration);
    final ParamsGroup group = new ParamsGroup("server");
    // Both an address and a port are passed, yet the group gets only "-p 3123".
    generator.addIpAddressAndPortParameters("127.0.0.1", 3123, group);
    assertEquals(Arrays.asList("-p", "3123"), group.getParametersList().getList());
    // no trinidad gem here: the application's own script
    assertEquals(module.getProject().getBaseDir().getPath() + "/script/rails", generator.getServerScript());
  }
}
