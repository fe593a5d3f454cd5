/*
 * Runs the host's Inspect Code action on a Gemfile and on a Rails controller, reads the problems
 * it prints, and applies the fix chosen by a test answer. The setup builds a hello gem and
 * installs it for the user, so the Gemfile has one gem in the SDK, one missing gem and one
 * requirement that cannot be met. The controller test checks that a missing view is created. It
 * also checks that the extension typed in the dialog for one view is used for the next view when
 * no dialog is shown.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.actions.InspectCodeAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.junit.Assert.*;

// The host's Inspect Code on a Gemfile and on a Rails controller, with their fixes.
public class GemInspectionTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();

  private static void write(File file, String text) throws Exception {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), text.getBytes("UTF-8"));
  }

  private static String read(File file) throws Exception {
    return new String(Files.readAllBytes(file.toPath()), "UTF-8");
  }

  @BeforeClass
  public static void installHello() throws Exception {
    // questions are answered by the test, not by a user
    System.setProperty("java.awt.headless", "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    final File dir = temp.newFolder("hello");
    write(new File(dir, "lib/hello.rb"), "module Hello; end\n");
    write(new File(dir, "hello.gemspec"), "Gem::Specification.new do |s|\n  s.name = 'hello'\n  s.version = '1.0.0'\n" +
                                          "  s.summary = 'Hello'\n  s.authors = ['Tester']\n  s.files = ['lib/hello.rb']\nend\n");
    for (String[] command : new String[][]{{"gem", "build", "hello.gemspec"},
                                           {"gem", "install", "--local", "--user-install", "hello-1.0.0.gem"}}) {
      // Builds the gem, then installs it for the current user from the local file; each command
      // must exit with 0.
      assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }
  }

  // runs the host action on the file, applying the fix of that index; what it printed
  private static String inspect(final ProjectImpl project, final File file, int fix) throws Exception {
    // The answer picks a fix by its index among those printed in brackets, with 0 for the first.
    Messages.setTestAnswer(fix);
    final PrintStream out = System.out;
    final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Captures what the action prints; System.out is restored in the finally block even if the
    // action fails.
    System.setOut(new PrintStream(printed, true, "UTF-8"));
    try {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          new InspectCodeAction().actionPerformed(new AnActionEvent(new DataContext() {
            public Object getData(String dataId) {
              return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project :
                     PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? LocalFileSystem.getInstance().findFileByIoFile(file) : null;
            }
          }, new Presentation()));
        }
      });
      // Waits for the inspection and its fix to finish before the output is read.
      Main.waitForPendingWork();
    }
    finally {
      System.setOut(out);
    }
    return printed.toString("UTF-8");
  }

  @Test
  public void gemProblemsAndTheirFixes() throws Exception {
    final File dir = temp.newFolder("app");
    final File gemfile = new File(dir, "Gemfile");
    // One problem per line: hello 1.0.0 is installed but not attached, nosuchgem is missing from
    // the SDK, and no version can meet the requirement < 0.
    write(gemfile, "gem \"hello\", \"1.0.0\"\ngem \"nosuchgem\"\ngem \"nothing\", \"< 0\"\n");
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    String printed = inspect(project, gemfile, 0);
    // Each problem is printed as its line number, the message, and its fixes in brackets.
    assertTrue(printed, printed.contains("1: Gem 'hello' is not attached to the module [Attach gem 'hello 1.0.0']\n"));
    // The SDK's name varies, so a pattern matches it.
    assertTrue(printed, printed.matches("(?s).*\n2: Gem 'nosuchgem' is not available in the SDK '[^']+' " +
                                        "\\[Run 'bundle install', Install gem 'nosuchgem'\\]\n.*"));
    assertTrue(printed, printed.contains("3: The requirement of gem 'nothing' cannot be satisfied [Remove the requirement]\n"));
    assertNotNull(GemSearchUtil.findGem(project.getModule(), "hello", "1.0.0"));

    printed = inspect(project, gemfile, 2);
    assertFalse(printed, printed.contains("1: "));
    assertEquals("gem \"hello\", \"1.0.0\"\ngem \"nosuchgem\"\n\n", read(gemfile));

    // a fix that fails: the gem source does not have the gem, and rubygems' error is shown
    final List<String> shown = new ArrayList<String>();
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.add(record.getMessage());
      }

      public void flush() {
      }

      public void close() {
      }
    };
    Logger.getLogger("#com.intellij.openapi.ui.Messages").addHandler(handler);
    // Answer 1 picks the second fix for nosuchgem, Install gem. Exactly one message must name the
    // gem, and the module must still lack it.
    inspect(project, gemfile, 1);
    assertTrue(shown.toString(), shown.size() == 1 && shown.get(0).contains("nosuchgem"));
    assertNull(GemSearchUtil.findGem(project.getModule(), "nosuchgem"));
    Main.closeProject(project);
  }

  @Test
  public void missingViewIsCreatedWithTheExtensionLastTyped() throws Exception {
    final File dir = temp.newFolder("rails_app");
    write(new File(dir, "config/environment.rb"), "");
    // The empty environment file and the index view give the Rails layout the inspection works on.
    // index already has its view; show, edit and new do not.
    write(new File(dir, "app/views/users/index.html.erb"), "");
    final File controller = new File(dir, "app/controllers/users_controller.rb");
    write(controller, "class UsersController < ApplicationController\n  def index\n  end\n\n  def show; end\n\n  def edit\n  end\n\n" +
                      "  def new\n  end\nend\n");
    final ProjectImpl project = Main.openProject(dir);
    Main.waitForPendingWork();
    // In unit test mode the view is created with no dialog, using the .html.erb extension.
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    final String printed = inspect(project, controller, 0);
    assertTrue(printed, printed.startsWith("5: The action 'show' has no view file [Create View File 'show']\n7: "));
    assertTrue(new File(dir, "app/views/users/show.html.erb").isFile());

    // the extension typed in the dialog is proposed next time
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "false");
    // With the dialog shown, this is the file name typed for the edit view.
    Messages.setTestInputAnswer("edit.html.haml");
    inspect(project, controller, 0);
    assertTrue(new File(dir, "app/views/users/edit.html.haml").isFile());
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    // Back in unit test mode no name is asked, and the view for new gets the .html.haml extension
    // typed last.
    inspect(project, controller, 0);
    assertTrue(new File(dir, "app/views/users/new.html.haml").isFile());
    Main.closeProject(project);
  }
}
