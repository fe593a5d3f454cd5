// Stand-in for the IDE host platform: the open editors of a project (a project service). An editor is the one of the first
// provider that accepts the file (on com.intellij.fileEditorProvider), else the file's text under the components put on
// top of it; its component provides the project, the module and the file to data contexts. A file
// opened to get the focus shows in a plain frame (not in unit-test mode or headless); one opened at a line shows in a
// plain read-only frame.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FileEditorManager {
  public static final ExtensionPointName<FileEditorProvider> PROVIDERS = ExtensionPointName.create("com.intellij.fileEditorProvider");

  private final Project myProject;
  private final Map<VirtualFile, FileEditor> myEditors = new LinkedHashMap<VirtualFile, FileEditor>();
  private final Map<VirtualFile, JFrame> myFrames = new HashMap<VirtualFile, JFrame>();

  public FileEditorManager(Project project) {
    myProject = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return ServiceManager.getService(project, FileEditorManager.class);
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return myEditors.keySet().toArray(new VirtualFile[myEditors.size()]);
  }

  public synchronized FileEditor[] getEditors(VirtualFile file) {
    return myEditors.containsKey(file) ? new FileEditor[]{myEditors.get(file)} : new FileEditor[0];
  }

  /**
   * Works only on the manager's own plain text editors, since an editor from a provider fails the
   * cast; the platform adds top components to any file editor.
   */
  public void addTopComponent(FileEditor editor, JComponent component) {
    ((TextEditor)editor).myTop.add(component);
    ((TextEditor)editor).myTop.revalidate();
  }

  public void removeTopComponent(FileEditor editor, JComponent component) {
    ((TextEditor)editor).myTop.remove(component);
    ((TextEditor)editor).myTop.revalidate();
  }

  /**
   * Shows the file's text with the caret at the 0-based line (not in unit-test mode or headless).
   */
  public void openFile(VirtualFile file, int line) {
    final Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
      return;
    }
    final JTextArea text = new JTextArea(30, 100);
    try {
      text.setText(new String(file.contentsToByteArray(), "UTF-8"));
      text.setCaretPosition(text.getLineStartOffset(Math.min(line, text.getLineCount() - 1)));
    }
    catch (IOException e) {
      text.setText(e.getMessage());
    }
    catch (BadLocationException ignored) {
    }
    text.setEditable(false);
    final JFrame frame = new JFrame(file.getPath() + ":" + (line + 1));
    frame.add(new JScrollPane(text));
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.pack();
    frame.setVisible(true);
  }

  /**
   * Opens an editor of the file (once) and tells the listeners that it opened and is selected.
   */
  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor editor;
    synchronized (this) {
      editor = myEditors.get(file);
      if (editor == null) {
        // Only the first provider that accepts the file makes an editor; the platform may make an
        // editor with each accepting provider and show them together for the file.
        for (FileEditorProvider provider : PROVIDERS.getExtensions()) {
          if (editor == null && provider.accept(myProject, file)) editor = provider.createEditor(myProject, file);
        }
        if (editor == null) editor = new TextEditor(file);
        myEditors.put(file, editor);
      }
    }
    final Application application = ApplicationManager.getApplication();
    // A frame opens only when focus is asked for; the platform opens the file in an editor tab
    // either way and uses the flag only to decide on focus.
    if (focusEditor && !myFrames.containsKey(file) && !application.isUnitTestMode() && !application.isHeadlessEnvironment()) {
      final JFrame frame = new JFrame(file.getPresentableName());
      myFrames.put(file, frame);
      frame.add(editor.getComponent());
      frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
      frame.pack();
      frame.setVisible(true);
    }
    // These go out on the application's message bus at every call, even for a file already open;
    // the platform publishes on the project's bus and tells of an opening only when the file newly
    // opens.
    final FileEditorManagerListener publisher = application.getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER);
    publisher.fileOpened(this, file);
    publisher.selectionChanged(new FileEditorManagerEvent(this, file));
    return new FileEditor[]{editor};
  }

  // the caret of the file's open text editor goes to the offset
  synchronized void moveCaret(VirtualFile file, int offset) {
    final FileEditor editor = myEditors.get(file);
    if (editor instanceof TextEditor) {
      ((TextEditor)editor).myText.setCaretPosition(Math.min(offset, ((TextEditor)editor).myText.getDocument().getLength()));
    }
  }

  public synchronized boolean isFileOpen(VirtualFile file) {
    return myEditors.containsKey(file);
  }

  public void closeFile(VirtualFile file) {
    final FileEditor editor;
    final JFrame frame;
    synchronized (this) {
      editor = myEditors.remove(file);
      frame = myFrames.remove(file);
    }
    if (frame != null) {
      frame.dispose();
    }
    if (editor != null) {
      ApplicationManager.getApplication().getMessageBus().syncPublisher(FileEditorManagerListener.FILE_EDITOR_MANAGER).fileClosed(this, file);
    }
  }

  /**
   * Writes the text of each editor whose text was changed to its file, and refreshes the file.
   */
  synchronized void saveEditors() throws IOException {
    for (FileEditor fileEditor : myEditors.values()) {
      if (!(fileEditor instanceof TextEditor)) continue;
      final TextEditor editor = (TextEditor)fileEditor;
      if (!editor.myText.getText().equals(editor.mySavedText)) {
        Files.write(new File(editor.myFile.getPath()).toPath(), editor.myText.getText().getBytes("UTF-8"));
        editor.mySavedText = editor.myText.getText();
        editor.myFile.refresh(false, false);
      }
    }
  }

  private class TextEditor implements FileEditor {
    private final VirtualFile myFile;
    private final JPanel myComponent;
    private final JPanel myTop = new JPanel();
    private final JTextArea myText = new JTextArea(30, 100);
    private final Map<Key, Object> myUserData = new HashMap<Key, Object>();
    private String mySavedText;

    private TextEditor(final VirtualFile file) {
      myFile = file;
      try {
        myText.setText(VfsUtil.loadText(file));
      }
      catch (IOException e) {
        myText.setText(e.getMessage());
      }
      mySavedText = myText.getText();
      myTop.setLayout(new BoxLayout(myTop, BoxLayout.Y_AXIS));
      myComponent = new EditorPanel();
      myComponent.add(myTop, BorderLayout.NORTH);
      myComponent.add(new JScrollPane(myText), BorderLayout.CENTER);
    }

    public JComponent getComponent() {
      return myComponent;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
      return (T)myUserData.get(key);
    }

    public <T> void putUserData(Key<T> key, T value) {
      myUserData.put(key, value);
    }

    private class EditorPanel extends JPanel implements DataProvider {
      private EditorPanel() {
        super(new BorderLayout());
      }

      public Object getData(String dataId) {
        return PlatformDataKeys.PROJECT.getName().equals(dataId) ? myProject
               : LangDataKeys.MODULE.getName().equals(dataId) ? ModuleUtil.findModuleForFile(myFile, myProject)
               : PlatformDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? myFile : null;
      }
    }
  }
}
