// Stand-in for the IDE host platform: the launcher. host.Main <projectDir> [<actionId>[,<actionId>...] [<file>
// [<offset>|<start>-<end>]]] starts the application, opens the folder as a project with one module, runs the actions
// with those ids in turn on the Swing event thread, each once no modal dialog shows (with an editor at the offset, or
// with the selection), waits for the windows that they and the start opened to close and their background tasks to
// end, then saves all state and exits.
package host;

import com.intellij.openapi.actionSystem.*;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.EmptyRunnable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ui.update.MergingUpdateQueue;

import javax.swing.SwingUtilities;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class Main {
  private static final Logger LOG = Logger.getInstance("#host.Main");

  public static void main(String[] args) throws Exception {
    if (args.length == 0) {
      System.err.println("Usage: host.Main <projectDir> [<actionId>[,<actionId>...] [<file> [<offset>|<start>-<end>]]]");
      System.exit(2);
    }
    final ProjectImpl project = openProject(new File(args[0]));
    int status = 0;
    if (args.length > 1) {
      final Map<String, Object> data = new HashMap<String, Object>();
      data.put(PlatformDataKeys.PROJECT.getName(), project);
      data.put(LangDataKeys.MODULE.getName(), project.getModule());
      if (args.length > 2) {
        final File file = new File(args[2]).isAbsolute() ? new File(args[2]) : new File(args[0], args[2]);
        // a url (protocol://path) names a file of another file system, e.g. a database table's
        data.put(PlatformDataKeys.VIRTUAL_FILE.getName(), args[2].contains("://") ? VirtualFileManager.getInstance().findFileByUrl(args[2])
                                                                               : LocalFileSystem.getInstance().findFileByIoFile(file));
        if (args.length > 3) {
          // <offset>, or <start>-<end> of a selection with the caret at its end
          final String[] range = args[3].split("-");
          data.put(PlatformDataKeys.EDITOR.getName(), createEditor(file, Integer.parseInt(range[0]), Integer.parseInt(range[range.length - 1])));
        }
      }
      // several ids run in order, each once the work of the one before is done
      for (String id : args[1].split(",")) {
        final AnAction action = ActionManager.getInstance().getAction(id);
        if (action == null) {
          System.err.println("No action with the id " + id);
          status = 1;
          break;
        }
        status = runAction(action, data) ? status : 1;
        waitForPendingWork();
      }
      waitForWindows();
    }
    waitForPendingWork();
    // the windows that the start's own work opened (a notification, say)
    waitForWindows();
    closeProject(project);
    ApplicationImpl.getInstance().exit();
    System.exit(status);
  }

  /**
   * Starts the application if it is not running and opens the folder as a project.
   */
  public static ProjectImpl openProject(File dir) {
    ApplicationImpl.start();
    final ProjectImpl project = new ProjectImpl(ApplicationImpl.getInstance(), dir.getAbsoluteFile());
    project.open();
    return project;
  }

  /**
   * Tells the components that the project closes and saves its state and its module's.
   */
  public static void closeProject(Project project) throws IOException {
    ((ProjectImpl)project).close();
  }

  /**
   * An editor on the file's text with the caret at the offset.
   */
  public static Editor createEditor(File file, final int offset) throws IOException {
    return createEditor(file, offset, offset);
  }

  /**
   * An editor on the file's text with the text from start to end selected and the caret at the end.
   */
  public static Editor createEditor(File file, int start, int end) throws IOException {
    final String text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
    final Editor editor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(text), null);
    editor.getCaretModel().moveToOffset(start);
    if (end != start) {
      editor.getSelectionModel().setSelection(start, end);
    }
    return editor;
  }

  /**
   * Runs the action as the host runs those of its main window: in the non-modal state, so once no modal dialog shows
   * (one that the user opened meanwhile, say). Whether it was enabled and ran.
   */
  public static boolean runAction(final AnAction action, final Map<String, Object> data) throws Exception {
    final boolean[] ran = new boolean[1];
    final boolean[] performed = new boolean[1];
    while (true) {
      SwingUtilities.invokeAndWait(new Runnable() {
        public void run() {
          if (ModalityState.current() != ModalityState.NON_MODAL) return;
          ran[0] = true;
          final Presentation presentation = new Presentation();
          presentation.setText(action.getTemplatePresentation().getText());
          final AnActionEvent event = new AnActionEvent(new DataContext() {
            public Object getData(String dataId) {
              return data.get(dataId);
            }
          }, presentation);
          try {
            action.update(event);
            if (presentation.isEnabled()) {
              action.actionPerformed(event);
              performed[0] = true;
            }
            else {
              System.err.println("The action is not enabled here");
            }
          }
          catch (Throwable e) {
            // an unchecked exception: logged, and the launcher goes on as after a failed action
            LOG.error("The action failed", e);
          }
        }
      });
      if (ran[0]) return performed[0];
      Thread.sleep(200);
    }
  }

  /**
   * Waits until what the start and the action left (pooled tasks, queued updates, work for the event thread) has run.
   */
  public static void waitForPendingWork() throws Exception {
    do {
      while (ApplicationImpl.getInstance().hasRunningTasks() || MergingUpdateQueue.hasPendingUpdates()) {
        Thread.sleep(50);
      }
      SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
    }
    while (ApplicationImpl.getInstance().hasRunningTasks() || MergingUpdateQueue.hasPendingUpdates());
  }

  private static void waitForWindows() throws Exception {
    while (true) {
      // what the pooled tasks left for the event thread runs too
      SwingUtilities.invokeAndWait(EmptyRunnable.getInstance());
      boolean showing = ApplicationImpl.getInstance().hasRunningTasks();
      for (Window window : Window.getWindows()) {
        showing |= window.isShowing();
      }
      if (!showing) {
        return;
      }
      Thread.sleep(200);
    }
  }
}
