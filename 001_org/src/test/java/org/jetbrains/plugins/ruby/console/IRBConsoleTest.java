/*
 * Drives the IRB console through the host's action manager in a temporary project and checks what
 * its history viewer shows. Each test opens a project over an app folder holding lib/hello.rb.
 * run() builds a data context and calls an action's update and perform on the event thread, type()
 * and press() feed the console editor through its key bindings, and waitFor() polls the history
 * text. tearDown destroys the process of every run content descriptor before closing the project,
 * so no irb outlives a test.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import host.ApplicationImpl;
import host.Main;
import host.ModuleImpl;
import host.ProjectImpl;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.highlighter.RubyHighlighter;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

// The IRB console started by its action, values in their colours, each line typed shown once and brought
// back by the history key; a file or a selection loaded into it.
public class IRBConsoleTest {
  /**
   * A fresh folder per test, holding the config folder and the app folder with lib/hello.rb.
   */
  @Rule
  public TemporaryFolder temp = new TemporaryFolder();
  private ProjectImpl project;
  private File hello;

  @Before
  public void setUp() throws Exception {
    // The config path and unit test mode are set before the project opens, so the host starts with
    // them.
    System.setProperty(PathManager.PROPERTY_CONFIG_PATH, temp.newFolder("config").getPath());
    System.setProperty(ApplicationImpl.UNIT_TEST_MODE_PROPERTY, "true");
    final File dir = temp.newFolder("app");
    hello = new File(dir, "lib/hello.rb");
    hello.getParentFile().mkdirs();
    Files.write(hello.toPath(), "puts \"hello from file\"\n".getBytes("UTF-8"));
    project = Main.openProject(dir);
  }

  @After
  public void tearDown() throws Exception {
    // Processes are destroyed before the project closes; a running irb would otherwise stay alive
    // after the test.
    for (RunContentDescriptor descriptor : ExecutionManager.getInstance(project).getContentManager().getAllDescriptors()) {
      descriptor.getProcessHandler().destroyProcess();
    }
    Main.closeProject(project);
    // Only withoutRubySdkNothingStarts sets this property; it is cleared so it does not carry into
    // later tests.
    System.clearProperty(ModuleImpl.RUBY_INTERPRETER_PROPERTY);
  }

  // the action's update and, when it is enabled, the action on the event thread; whether it was enabled
  private boolean run(String actionId, File file, Editor editor) throws Exception {
    final Map<String, Object> data = new HashMap<String, Object>();
    data.put(PlatformDataKeys.PROJECT.getName(), project);
    data.put(LangDataKeys.MODULE.getName(), project.getModule());
    // A null file is stored as a null value, so getData answers null for the file key just as it
    // does for any key never put.
    data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), file == null ? null : LocalFileSystem.getInstance().findFileByIoFile(file));
    data.put(PlatformDataKeys.EDITOR.getName(), editor);
    final AnAction action = ActionManager.getInstance().getAction(actionId);
    final AnActionEvent event = new AnActionEvent(new DataContext() {
      public Object getData(String dataId) {
        return data.get(dataId);
      }
    }, new Presentation());
    // A one-element array lets the runnable hand the enabled flag back out of invokeAndWait.
    final boolean[] enabled = new boolean[1];
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // actionPerformed runs only if update left the action enabled; this is how the load action
        // reports false before any console exists.
        action.update(event);
        enabled[0] = event.getPresentation().isEnabled();
        if (enabled[0]) {
          action.actionPerformed(event);
        }
      }
    });
    return enabled[0];
  }

  private LanguageConsoleImpl console() {
    // The console of the first run content descriptor of the project.
    final RunContentDescriptor descriptor = ExecutionManager.getInstance(project).getContentManager().getAllDescriptors().get(0);
    return ((LanguageConsoleViewImpl)descriptor.getExecutionConsole()).getConsole();
  }

  // the history once it holds the text (waits up to 20 s)
  private JTextPane waitFor(String text) throws Exception {
    final JTextPane history = (JTextPane)console().getHistoryViewer().getContentComponent();
    // Up to 300 rounds of a 100 ms sleep, so at least 30 s before giving up; each round also runs
    // an empty task on the event thread so queued UI updates reach the history first.
    for (int i = 0; i < 300 && !history.getText().contains(text); i++) {
      Thread.sleep(100);
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
        }
      });
    }
    // A failing assertion carries the whole history text as its message.
    assertTrue(history.getText(), history.getText().contains(text));
    return history;
  }

  private void type(final String line) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        // the line in the input, and Enter
        console().setInputText(line);
        final JComponent input = console().getConsoleEditor().getContentComponent();
        // Enter is sent by looking up the action that the input map binds to it and calling that
        // action directly, not by posting a key event.
        input.getActionMap().get(input.getInputMap().get(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))).actionPerformed(new ActionEvent(input, 0, ""));
      }
    });
  }

  // a key pressed in the input: the action bound to it there
  private void press(final int keyCode, final int modifiers) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        final JComponent input = console().getConsoleEditor().getContentComponent();
        // processKeyBindings routes the synthetic key press through the input's key bindings, so
        // the history key reaches the action bound to it there.
        SwingUtilities.processKeyBindings(new KeyEvent(input, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
      }
    });
  }

  @Test
  public void irbConsoleShowsValuesInTheirColours() throws Exception {
    assertTrue(run("Ruby.RunIRBConsole", null, null));
    type("1+1");
    final JTextPane history = waitFor("=> 2");
    // Adding 3 skips "=> " to land on the digit: if "=> 2" starts at index 10, the character
    // element at 13 is the 2 whose foreground is compared.
    final int number = history.getText().indexOf("=> 2") + 3;
    assertEquals(RubyHighlighter.NUMBER.getDefaultAttributes().getForegroundColor(),
                 StyleConstants.getForeground(history.getStyledDocument().getCharacterElement(number).getAttributes()));
    type("\"a\"+\"b\"");
    waitFor("=> \"ab\"");
    type(":sym");
    waitFor("=> :sym");
    // the history key brings the lines sent back into the input, newest first, and Enter sends one again
    press(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
    press(KeyEvent.VK_UP, KeyEvent.CTRL_DOWN_MASK);
    assertEquals("\"a\"+\"b\"", console().getEditorDocument().getText());
    press(KeyEvent.VK_ENTER, 0);
    waitFor(">>:sym\n=> :sym\n>>\"a\"+\"b\"\n=> \"ab\"\n");
    type("exit");
    final RunContentDescriptor descriptor = ExecutionManager.getInstance(project).getContentManager().getAllDescriptors().get(0);
    // Gives the exit command up to 10 s to end the irb process; true means the process ended.
    assertTrue(descriptor.getProcessHandler().waitFor(10000));
    // each line typed shows once, after the prompt, and irb's echo of it not at all
    SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    final String shown = waitFor(">>exit").getText();
    // endsWith rather than equals, because text before the first result is not checked.
    assertTrue(shown, shown.endsWith("\n=> 2\n>>\"a\"+\"b\"\n=> \"ab\"\n>>:sym\n=> :sym\n>>\"a\"+\"b\"\n=> \"ab\"\n>>exit\n"));
  }

  @Test
  public void loadFileOrSelectionIntoRunningConsole() throws Exception {
    // Loading before any IRB console runs is refused: update leaves the action disabled, so run
    // returns false.
    assertFalse(run("Ruby.LoadInIrbConsole", hello, null));
    assertTrue(run("Ruby.RunIRBConsole", null, null));
    assertTrue(run("Ruby.LoadInIrbConsole", hello, null));
    waitFor("hello from file");
    // In the new text, offsets 6 to 15 cover "puts 6*7\n", so the selection loaded below prints 42
    // and leaves out the x = 1 line.
    Files.write(hello.toPath(), "x = 1\nputs 6*7\n".getBytes("UTF-8"));
    assertTrue(run("Ruby.LoadInIrbConsole", hello, Main.createEditor(hello, 6, 15)));
    waitFor("42");
  }

  @Test
  public void withoutRubySdkNothingStarts() throws Exception {
    // The project is reopened with the interpreter property pointing at a path that does not
    // exist, so the module has no Ruby SDK.
    Main.closeProject(project);
    System.setProperty(ModuleImpl.RUBY_INTERPRETER_PROPERTY, new File(temp.getRoot(), "no/ruby").getPath());
    project = Main.openProject(new File(temp.getRoot(), "app"));
    assertFalse(run("Ruby.RunIRBConsole", null, null));
    // loadToConsole is called directly because the disabled action would not run; the missing SDK
    // is reported through Messages.
    LoadInIrbConsoleAction.loadToConsole(project.getModule(), null, LocalFileSystem.getInstance().findFileByIoFile(hello), null);
    assertEquals(RBundle.message("sdk.no.specified"), Messages.getLastTestMessage());
  }
}
