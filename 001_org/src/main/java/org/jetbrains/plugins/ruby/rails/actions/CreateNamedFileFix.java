/*
 * Quick fix that creates a named file in a fixed directory and opens it in the editor. When a
 * property key is given, a name without an extension gets the remembered extension appended. The
 * extension the user finally types is then saved under that key for next time. Outside unit tests
 * the user can edit the name in a dialog before the file is created.
 */
package org.jetbrains.plugins.ruby.rails.actions;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;

public class CreateNamedFileFix implements LocalQuickFix {
  private final String viewFileName;
  private final PsiDirectory directory;

  /**
   * When null, no extension is appended or remembered, and defaultValue is ignored.
   */
  private final String propertyKey;
  private final String defaultValue;

  public CreateNamedFileFix(@NotNull final String viewFileName, @NotNull final PsiDirectory directory) {
    this(viewFileName, directory, null, null);
  }

  public CreateNamedFileFix(@NotNull final String viewFileName, @NotNull final PsiDirectory directory, final String propertyKey, final String defaultValue) {
    this.viewFileName = viewFileName;
    this.directory = directory;
    this.propertyKey = propertyKey;
    this.defaultValue = defaultValue;
  }

  @Override
  @NotNull
  public String getName() {
    return "Create View File '" + viewFileName + "'";
  }

  @Override
  @NotNull
  public String getFamilyName() {
    return "Create View File";
  }

  @Override
  public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
    String viewFileName = this.viewFileName;
    final PropertiesComponent properties = PropertiesComponent.getInstance(project);
    // An extension is added only when the name has no dot. For example, "index" with a stored
    // "html.erb" becomes "index.html.erb", while "index.haml" is left as is.
    if (propertyKey != null && viewFileName.indexOf('.') < 0) {
      String extension = properties.getOrInit(propertyKey, defaultValue);
      viewFileName += "." + extension;
    }

    final String fileName;
    // Tests cannot answer a modal dialog, so the prepared name is used directly.
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      fileName = viewFileName;
    }
    else {
      fileName = Messages.showInputDialog(project, "Enter the name of the view file to create:",
                                          "Create View", null, viewFileName, null);
    }
    // A null result means the user cancelled the dialog, and then nothing is created or stored.
    if (fileName != null) {
      if (propertyKey != null) {
        // The first dot is used, so "show.html.erb" stores "html.erb" rather than "erb".
        final int dotIndex = fileName.indexOf('.');
        if (dotIndex >= 0) {
          properties.setValue(propertyKey, fileName.substring(dotIndex + 1));
        }
      }
      // Creating a file changes the project, so it runs inside a write command. This also makes it
      // one undoable step.
      new WriteCommandAction.Simple(project, "Create View File") {
        protected void run() throws Throwable {
          final PsiFile file = directory.createFile(fileName);
          // Passing true opens the new file with focus.
          FileEditorManager.getInstance(directory.getProject()).openFile(file.getVirtualFile(), true);
        }
      }.execute();
    }
  }
}
