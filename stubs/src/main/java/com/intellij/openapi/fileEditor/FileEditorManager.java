// Stand-in for the IDE host platform: the open editors of a project (a project service). The stand-in has no editor
// windows: a file opened without a line only counts as open until it is closed; a file opened at a line shows in a
// plain read-only frame.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;
import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FileEditorManager {
  private final Set<VirtualFile> myOpenFiles = Collections.synchronizedSet(new LinkedHashSet<VirtualFile>());

  public static FileEditorManager getInstance(Project project) {
    return ServiceManager.getService(project, FileEditorManager.class);
  }

  public VirtualFile[] getOpenFiles() {
    return new VirtualFile[0];
  }

  public FileEditor[] getEditors(VirtualFile file) {
    return new FileEditor[0];
  }

  public void addTopComponent(FileEditor editor, JComponent component) {
  }

  public void removeTopComponent(FileEditor editor, JComponent component) {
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

  public FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    myOpenFiles.add(file);
    return new FileEditor[0];
  }

  public boolean isFileOpen(VirtualFile file) {
    return myOpenFiles.contains(file);
  }

  public void closeFile(VirtualFile file) {
    myOpenFiles.remove(file);
  }
}
