// Stand-in for the IDE host platform: the host's "Inspect Code" on a file: runs each local inspection registered for the
// file's language over its tree, prints "line: message [fixes]" and offers the fixes found to apply one (in unit-test
// mode the test's answer chooses it).
package com.intellij.codeInspection.actions;

import com.intellij.codeInspection.LocalInspectionEP;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import host.ApplicationImpl;

import java.util.ArrayList;
import java.util.List;

public class InspectCodeAction extends AnAction {
  public static final ExtensionPointName<LocalInspectionEP> LOCAL_INSPECTIONS = ExtensionPointName.create("com.intellij.localInspection");

  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(e.getData(PlatformDataKeys.PROJECT) != null && e.getData(PlatformDataKeys.VIRTUAL_FILE) != null);
  }

  /**
   * The IDE's Inspect Code asks for a scope and shows its results, with their fixes, in a tool
   * window; this stub inspects only the event's file, prints each problem to standard output and
   * offers the fixes in a choose dialog.
   */
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final VirtualFile virtualFile = e.getData(PlatformDataKeys.VIRTUAL_FILE);
    final PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    final String language = file != null && file.getFileType() instanceof LanguageFileType
                            ? ((LanguageFileType)file.getFileType()).getLanguage().getID() : null;
    final List<ProblemDescriptor> problems = new ArrayList<ProblemDescriptor>();
    for (LocalInspectionEP inspection : LOCAL_INSPECTIONS.getExtensions()) {
      if (inspection.language.equals(language)) {
        final LocalInspectionTool tool =
          (LocalInspectionTool)ApplicationImpl.getInstance().instantiate(ApplicationImpl.loadClass(inspection.implementationClass));
        final ProblemsHolder holder = new ProblemsHolder(file);
        visit(file, tool.buildVisitor(holder, false));
        problems.addAll(holder.getResults());
      }
    }
    final List<String> names = new ArrayList<String>();
    final List<Object[]> fixes = new ArrayList<Object[]>();
    for (ProblemDescriptor problem : problems) {
      final String line = line(file, problem.getPsiElement()) + ": ";
      final List<String> fixNames = new ArrayList<String>();
      for (LocalQuickFix fix : problem.getFixes()) {
        fixNames.add(fix.getName());
        names.add(line + fix.getName());
        fixes.add(new Object[]{fix, problem});
      }
      System.out.println(line + problem.getDescriptionTemplate() + " " + fixNames);
    }
    if (!fixes.isEmpty()) {
      final int chosen = Messages.showChooseDialog("Apply a fix", "Inspect Code", names.toArray(new String[names.size()]), names.get(0), null);
      if (chosen >= 0 && chosen < fixes.size()) {
        ((LocalQuickFix)fixes.get(chosen)[0]).applyFix(project, (ProblemDescriptor)fixes.get(chosen)[1]);
      }
    }
  }

  private static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child : element.getChildren()) {
      visit(child, visitor);
    }
  }

  // the 1-based line of the element
  private static int line(PsiFile file, PsiElement element) {
    final CharSequence text = file.getViewProvider().getContents();
    int line = 1;
    for (int i = 0; i < element.getTextOffset() && i < text.length(); i++) {
      line += text.charAt(i) == '\n' ? 1 : 0;
    }
    return line;
  }
}
