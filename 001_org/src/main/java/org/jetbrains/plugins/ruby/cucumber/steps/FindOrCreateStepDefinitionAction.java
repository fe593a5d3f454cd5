/*
 * Runs from the editor: reads the step on the caret's line and climbs from the feature file's
 * folder to the first ancestor named features. If there is no such ancestor, it keeps the file's
 * own folder. It then searches that tree for a step definition that matches the step's text. If
 * one is found, the editor opens at it. Otherwise the first Cuke4dukeExtensionPoint extension
 * writes a definition into its default step file under step_definitions, and that file is opened.
 * findStep works on the raw document text, while the two findDefinition overloads walk folders
 * depth first and ask every extension in turn.
 */
package org.jetbrains.plugins.ruby.cucumber.steps;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.cucumber.psi.CucumberLanguageService;
import org.jetbrains.plugins.ruby.cucumber.psi.GherkinStep;

import java.io.File;

/**
 * At the caret on a step of a feature: opens the step's definition, found among the step files under the features
 * folder, or else writes one into the default step file of features/step_definitions and opens that.
 */
public class FindOrCreateStepDefinitionAction extends AnAction {
  @NonNls private static final String FEATURES = "features";
  @NonNls private static final String STEP_DEFINITIONS = "step_definitions";

  @Override
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final Editor editor = e.getData(PlatformDataKeys.EDITOR);
    final VirtualFile featureFile = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    // Without a project, an editor or a file in the event's data, the action does nothing.
    if (project == null || editor == null || featureFile == null) {
      return;
    }
    final GherkinStep step = findStep(project, editor.getDocument().getText(), editor.getCaretModel().getOffset());
    if (step == null) {
      return;
    }
    VirtualFile features = featureFile.getParent();
    // Stops at the first ancestor named features, or at the file system root; for
    // features/login/sign_in.feature it stops at features.
    while (features.getParent() != null && !FEATURES.equals(features.getName())) {
      features = features.getParent();
    }
    // The root was reached without a features folder, so both the search and the new step file
    // fall back to the feature file's own folder.
    if (!FEATURES.equals(features.getName())) {
      features = featureFile.getParent();
    }
    final PsiElement definition = findDefinition(PsiManager.getInstance(project), features, step.getStepName());
    if (definition != null) {
      new OpenFileDescriptor(project, definition.getContainingFile().getVirtualFile(), definition.getTextOffset()).navigate(true);
      return;
    }
    // Only the first registered extension writes new definitions, although the search asks them
    // all.
    final Cuke4dukeExtensionPoint extension = Cuke4dukeExtensionPoint.EP_NAME.getExtensions()[0];
    final File folder = new File(features.getPath(), STEP_DEFINITIONS);
    // mkdirs does nothing when the folder already exists; the refresh on the next line makes the
    // virtual file system see a folder just created on disk.
    folder.mkdirs();
    final PsiDirectory directory = PsiManager.getInstance(project).findDirectory(LocalFileSystem.getInstance().refreshAndFindFileByPath(folder.getPath()));
    // An existing default step file is reused rather than created again.
    final VirtualFile existing = directory.getVirtualFile().findChild(extension.getDefaultStepFileName());
    final PsiFile file = existing != null ? PsiManager.getInstance(project).findFile(existing)
                                          : extension.createStepDefinitionFile(directory, extension.getDefaultStepFileName());
    extension.createStepDefinition(step, file);
    new OpenFileDescriptor(project, file.getVirtualFile()).navigate(true);
  }

  // the step on the line of the offset: its keyword and the rest of the line
  @Nullable
  private static GherkinStep findStep(Project project, String text, int offset) {
    // lastIndexOf from offset - 1 finds the newline before the caret; with none, -1 + 1 gives 0.
    // For text "Given a\nWhen b" and caret 10, start is 8 and end is -1, so the line is "When b".
    final int start = text.lastIndexOf('\n', offset - 1) + 1;
    final int end = text.indexOf('\n', offset);
    final String line = text.substring(start, end < 0 ? text.length() : end).trim();
    // The keyword is the text before the first space; a line without a space, such as a lone
    // keyword, is not a step, and neither is one whose first word is not a step keyword.
    final int space = line.indexOf(' ');
    if (space < 0 || !CucumberLanguageService.getInstance(project).getKeywordProvider().isStepKeyword(line.substring(0, space))) {
      return null;
    }
    // The rest is trimmed again so extra spaces after the keyword do not enter the step name.
    return new GherkinStep(line.substring(0, space), line.substring(space + 1).trim());
  }

  @Nullable
  private static PsiElement findDefinition(PsiManager manager, VirtualFile folder, String stepName) {
    // The scanned folder's directory is passed with each of its files so an extension can judge
    // whether the file is a step file in that place.
    final PsiDirectory directory = manager.findDirectory(folder);
    // Depth first: each subfolder is searched fully before the next child, and the first match
    // ends the whole search.
    for (VirtualFile child : folder.getChildren()) {
      final PsiElement found;
      if (child.isDirectory()) {
        found = findDefinition(manager, child, stepName);
      }
      else {
        // The overload below checks for a null file, so files the PSI manager returns none for are
        // simply passed over.
        found = findDefinition(manager.findFile(child), directory, stepName);
      }
      if (found != null) {
        return found;
      }
    }
    return null;
  }

  @Nullable
  private static PsiElement findDefinition(@Nullable PsiFile file, PsiDirectory directory, String stepName) {
    // Extensions are asked in registration order, and their definitions in the order
    // getStepDefinitions gives. The first definition whose matches accepts the step name supplies
    // the element.
    for (Cuke4dukeExtensionPoint extension : Cuke4dukeExtensionPoint.EP_NAME.getExtensions()) {
      if (file != null && extension.isStepLikeFile(file, directory)) {
        for (AbstractStepDefinition definition : extension.getStepDefinitions(file)) {
          if (definition.matches(stepName)) {
            return definition.getElement();
          }
        }
      }
    }
    return null;
  }
}
