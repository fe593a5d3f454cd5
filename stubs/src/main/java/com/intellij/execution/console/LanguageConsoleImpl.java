// Stand-in for the IDE host platform: a console with an input editor of a language below its output. Its file (in
// memory) counts as open in the project's editors from the start; the UI-update runnable runs on the event thread after
// each change of the input or its caret, never at once.
package com.intellij.execution.console;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.NotNull;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiPlainTextFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import java.awt.BorderLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class LanguageConsoleImpl implements Disposable {
  private final Project myProject;
  private final ConsoleViewImpl myHistoryViewer;
  private final Editor myConsoleEditor;
  private final LightVirtualFile myVirtualFile;
  private final JLabel myPrompt = new JLabel();
  private final JSplitPane myComponent;
  private Language myLanguage;
  protected PsiFile myFile;
  private Runnable myUiUpdateRunnable;
  private boolean myUiUpdatePending;

  public LanguageConsoleImpl(Project project, String title, Language language) {
    myProject = project;
    myLanguage = language;
    myHistoryViewer = new ConsoleViewImpl(project, true);
    myConsoleEditor = EditorFactory.getInstance().createEditor(EditorFactory.getInstance().createDocument(""), project);
    myVirtualFile = new LightVirtualFile(title + ".sql", null, "", 0);
    myFile = createFile();
    FileEditorManager.getInstance(project).openFile(myVirtualFile, false);

    final JPanel input = new JPanel(new BorderLayout());
    input.add(myPrompt, BorderLayout.WEST);
    input.add(myConsoleEditor.getComponent(), BorderLayout.CENTER);
    myComponent = new JSplitPane(JSplitPane.VERTICAL_SPLIT, myHistoryViewer.getComponent(), input);
    myComponent.setResizeWeight(0.7);

    ((DocumentImpl)myConsoleEditor.getDocument()).getSwingDocument().addDocumentListener(new DocumentListener() {
      public void insertUpdate(DocumentEvent e) {
        queueUiUpdate();
      }

      public void removeUpdate(DocumentEvent e) {
        queueUiUpdate();
      }

      public void changedUpdate(DocumentEvent e) {
      }
    });
    ((javax.swing.text.JTextComponent)myConsoleEditor.getContentComponent()).addCaretListener(new CaretListener() {
      public void caretUpdate(CaretEvent e) {
        queueUiUpdate();
      }
    });
  }

  private PsiFile createFile() {
    return new PsiPlainTextFileImpl(new FileViewProvider(PsiManager.getInstance(myProject), myVirtualFile.getName(), "", myVirtualFile)) {
      public Language getLanguage() {
        return myLanguage;
      }
    };
  }

  private synchronized void queueUiUpdate() {
    if (myUiUpdatePending || myUiUpdateRunnable == null) return;
    myUiUpdatePending = true;
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        flushAllUiUpdates();
      }
    });
  }

  public JComponent getComponent() {
    return myComponent;
  }

  ConsoleViewImpl getHistoryConsole() {
    return myHistoryViewer;
  }

  public EditorEx getHistoryViewer() {
    return myHistoryViewer.getEditor();
  }

  public Project getProject() {
    return myProject;
  }

  public void queueUiUpdate(boolean forceUpdate) {
    queueUiUpdate();
  }

  /**
   * Prints to the output, in the colours of the additional type when there is one.
   */
  public static void printToConsole(@NotNull LanguageConsoleImpl console, @NotNull String text, @NotNull ConsoleViewContentType mainType,
                                    @Nullable ConsoleViewContentType additionalType) {
    // Only the additional type's colours are used here, while the platform lays the additional
    // type's colours over the main type's.
    console.myHistoryViewer.print(text, additionalType != null ? additionalType : mainType);
  }

  public PsiFile getFile() {
    return myFile;
  }

  public Editor getConsoleEditor() {
    return myConsoleEditor;
  }

  public Editor getCurrentEditor() {
    return myConsoleEditor;
  }

  public Document getEditorDocument() {
    return myConsoleEditor.getDocument();
  }

  public void setPrompt(String prompt) {
    myPrompt.setText(prompt);
  }

  public void setInputText(String text) {
    getEditorDocument().setText(text);
  }

  /**
   * The file gets the language; its user data start anew, as with a new file.
   */
  public void setLanguage(Language language) {
    myLanguage = language;
    myFile = createFile();
  }

  public void setUiUpdateRunnable(Runnable runnable) {
    myUiUpdateRunnable = runnable;
  }

  /**
   * Runs the pending UI update now.
   */
  public void flushAllUiUpdates() {
    synchronized (this) {
      if (!myUiUpdatePending) return;
      myUiUpdatePending = false;
    }
    myUiUpdateRunnable.run();
  }

  /**
   * Does nothing in this stub, while the platform's console changes how its input editor is shown.
   */
  public void setFullEditorMode(boolean fullEditorMode) {
  }

  public void setFullEditorActions(ActionGroup actions) {
  }

  /**
   * Shows the text of the range in the output, after the prompt; with erase, the range leaves the input.
   */
  public void addCurrentToHistory(TextRange textRange, boolean erase, boolean preserveMarkup) {
    // preserveMarkup is ignored here: the text goes to the output as plain user input, while the
    // platform can keep the input's highlighting.
    final String text = textRange.substring(getEditorDocument().getText());
    myHistoryViewer.print(myPrompt.getText() + text + "\n", ConsoleViewContentType.USER_INPUT);
    if (erase) {
      final String all = getEditorDocument().getText();
      setInputText(all.substring(0, textRange.getStartOffset()) + all.substring(textRange.getEndOffset()));
    }
  }

  public void dispose() {
    EditorFactory.getInstance().releaseEditor(myConsoleEditor);
  }
}
