/*
 * Creates one real Rails application per class by running the rails command in a temporary folder,
 * trims its Gemfile and development config, and opens it once as a project shared through static
 * fields. The first test reads generator names from GeneratorsPopupModel, answers the popup's
 * choice and input prompts through Messages test answers, runs the action, and waits for its run
 * to finish before checking the generated files and the stored search mask. The second test checks
 * that the action is disabled in a project that is not a Rails app. It then removes the module's
 * SDK and checks the error text the action logs, restoring the SDK in finally.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import host.ApplicationImpl;
import host.Main;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.ruby.run.RubyRunConfigurationTest;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import static org.junit.Assert.*;

// The Rails generators popup on an application made offline with rails new.
public class GeneratorsPopupActionTest {
  @ClassRule
  public static TemporaryFolder temp = new TemporaryFolder();
  private static ProjectImpl project;
  private static File app;

  @BeforeClass
  public static void openProject() throws Exception {
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    // Needs a rails executable on the PATH; a non-zero exit code fails setup for every test in the
    // class.
    assertEquals(0, new ProcessBuilder("rails", "new", "app", "--minimal", "--skip-bundle", "--skip-javascript", "--skip-git",
                                       "--skip-bootsnap").directory(temp.getRoot()).inheritIO().start().waitFor());
    app = new File(temp.getRoot(), "app");
    // only the gems that Debian's packages serve; the listen gem that the file watcher needs is not one
    Files.write(new File(app, "Gemfile").toPath(), "source 'https://rubygems.org'\ngem 'rails'\ngem 'sqlite3'\n".getBytes("UTF-8"));
    final File development = new File(app, "config/environments/development.rb");
    // Deletes exactly that assignment line from the generated development.rb; the rest of the file
    // is left as generated.
    Files.write(development.toPath(), new String(Files.readAllBytes(development.toPath()), "UTF-8")
      .replace("config.file_watcher = ActiveSupport::EventedFileUpdateChecker", "").getBytes("UTF-8"));
    project = Main.openProject(app);
    // Posting an empty task and waiting for it lets the events queued on the Swing thread by
    // opening the project run before any test starts.
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
  }

  /**
   * The context answers only the project and its module; any other data key gets null.
   */
  private static AnActionEvent event(final ProjectImpl project) {
    return new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return PlatformDataKeys.PROJECT.getName().equals(dataId) ? project
                                                                 : LangDataKeys.MODULE.getName().equals(dataId) ? project.getModule() : null;
      }
    }, new Presentation());
  }

  @Test
  public void chosenGeneratorRunsInTheApplication() throws Exception {
    final List<String> generators = Arrays.asList(new GeneratorsPopupModel(project, new JPanel()).getElementNames());
    // The assertion message prints the whole list, so a failure shows which generators were found.
    assertTrue(generators.toString(), generators.containsAll(Arrays.asList("controller", "model", "scaffold")));
    final AnAction action = ActionManager.getInstance().getAction("Rails.GeneratorsPopup");
    final AnActionEvent event = event(project);
    action.update(event);
    assertTrue(event.getPresentation().isEnabled());
    // The answer is the index of "controller" in the same list the popup shows, and the input
    // answer gives the generator's arguments, a Users controller with an index action.
    Messages.setTestAnswer(generators.indexOf("controller"));
    Messages.setTestInputAnswer("Users index");
    action.actionPerformed(event);
    // The generator runs as a process, so the files are checked only after its console reports the
    // run finished.
    RubyRunConfigurationTest.finishedConsole(RubyRunConfigurationTest.lastRun(project));
    assertTrue(new File(app, "app/controllers/users_controller.rb").isFile());
    assertTrue(new File(app, "app/views/users/index.html.erb").isFile());
    // The chosen generator's name is saved as the popup's search mask in the project's properties.
    assertEquals("controller", PropertiesComponent.getInstance(project).getValue("rails.run.generators.popup.search.mask"));
  }

  @Test
  public void needsRailsApplicationAndSdk() throws Exception {
    // A new empty folder, which is not a Rails app, opened as a separate project.
    final AnActionEvent plain = event(Main.openProject(temp.newFolder("plain")));
    ActionManager.getInstance().getAction("Rails.GeneratorsPopup").update(plain);
    assertFalse(plain.getPresentation().isEnabled());

    final ModifiableRootModel model = ModuleRootManager.getInstance(project.getModule()).getModifiableModel();
    final Sdk sdk = model.getSdk();
    // The SDK is removed through a modifiable model that must be committed, and it is put back the
    // same way in finally so the shared project keeps its SDK for other tests.
    model.setSdk(null);
    model.commit();
    final StringBuilder shown = new StringBuilder();
    final Handler handler = new Handler() {
      public void publish(LogRecord record) {
        shown.append(record.getMessage());
      }
      public void flush() {
      }
      public void close() {
      }
    };
    // The action's message goes to this logger in test mode; the handler concatenates every
    // record, so the assertion also proves that only one message was logged.
    final java.util.logging.Logger messages = java.util.logging.Logger.getLogger("#com.intellij.openapi.ui.Messages");
    messages.addHandler(handler);
    try {
      ActionManager.getInstance().getAction("Rails.GeneratorsPopup").actionPerformed(event(project));
    }
    finally {
      messages.removeHandler(handler);
      final ModifiableRootModel restored = ModuleRootManager.getInstance(project.getModule()).getModifiableModel();
      restored.setSdk(sdk);
      restored.commit();
    }
    assertEquals("Rails Generators: No Ruby SDK is set for the module.", shown.toString());
  }
}
