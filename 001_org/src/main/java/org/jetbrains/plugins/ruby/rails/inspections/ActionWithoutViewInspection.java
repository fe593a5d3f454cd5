/*
 * Reports each method of a class in a Rails controller file that has no view file, offering a fix
 * that creates one. The visitor checks every method in a class. findViewsDirectory maps the
 * controller file to its views folder and gives null for any file that is not a controller, so
 * other files yield no problems. hasView then looks in that folder for a file named after the
 * method. The fix gets the view extension property and a default of html.erb.
 */
package org.jetbrains.plugins.ruby.rails.inspections;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.CreateNamedFileFix;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * An action of a Rails controller (app/controllers/name_controller.rb) that has no view file in
 * app/views/name, with the fix that creates it.
 */
public class ActionWithoutViewInspection extends LocalInspectionTool {
  @NonNls private static final String CONTROLLERS_PATH = "app/controllers";
  @NonNls private static final String CONTROLLER_SUFFIX = "_controller.rb";
  @NonNls private static final String VIEW_EXTENSION_PROPERTY = "ruby.rails.view.extension";
  @NonNls private static final String DEFAULT_VIEW_EXTENSION = "html.erb";

  @NotNull
  public String getDisplayName() {
    return RBundle.message("rails.inspection.action.without.view.name");
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, boolean isOnTheFly) {
    return new RubyInspectionVisitor(holder) {
      public void visitElement(PsiElement element) {
        if (element instanceof RMethod && PsiTreeUtil.getParentOfType(element, RClass.class) != null) {
          // The views folder is looked up again for each method visited in the file.
          final PsiDirectory views = findViewsDirectory(holder);
          final String action = ((RMethod)element).getName();
          // When the views folder does not exist nothing is reported, since the fix would have no
          // folder to create the file in.
          if (views != null && !hasView(views.getVirtualFile(), action)) {
            registerProblem(element, RBundle.message("rails.inspection.action.without.view", action),
                            new CreateNamedFileFix(action, views, VIEW_EXTENSION_PROPERTY, DEFAULT_VIEW_EXTENSION));
          }
        }
      }
    };
  }

  // app/views/name of the controller file, when it exists
  private static PsiDirectory findViewsDirectory(ProblemsHolder holder) {
    final VirtualFile file = holder.getFile().getVirtualFile();
    final Module module = ModuleUtil.findModuleForPsiElement(holder.getFile());
    final RailsApp app = module != null ? RailsApp.fromModule(module) : null;
    final VirtualFile controllers = app != null ? app.getRailsApplicationRoot().findFileByRelativePath(CONTROLLERS_PATH) : null;
    // The file must end in _controller.rb and lie strictly inside app/controllers, and the
    // application must have an app/views folder.
    if (file == null || controllers == null || app.getViewsRoot() == null || !file.getName().endsWith(CONTROLLER_SUFFIX) ||
        !VfsUtil.isAncestor(controllers, file, true)) {
      return null;
    }
    // For app/controllers/admin/users_controller.rb the relative path is "admin" and the name
    // "users", which gives app/views/admin/users. A controller directly in app/controllers has an
    // empty path, so no slash is added and users_controller.rb maps to app/views/users.
    final String path = VfsUtil.getRelativePath(file.getParent(), controllers, '/');
    final String name = file.getName().substring(0, file.getName().length() - CONTROLLER_SUFFIX.length());
    final VirtualFile views = app.getViewsRoot().findFileByRelativePath((path.length() > 0 ? path + "/" : "") + name);
    return views != null ? PsiManager.getInstance(module.getProject()).findDirectory(views) : null;
  }

  private static boolean hasView(VirtualFile views, String action) {
    for (VirtualFile child : views.getChildren()) {
      // Any extension counts: index.html.erb and index.json.builder both satisfy the action index,
      // but index_old.html.erb and a bare file named index do not.
      if (child.getName().startsWith(action + ".")) {
        return true;
      }
    }
    return false;
  }
}
