/*
 * Recognizes a file as a view of its module's Rails application when it lies inside that
 * application's app/views folder, and derives the view's name and whether it is a partial from the
 * file name.
 */
package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view file of a Rails application: a file under its app/views folder.
 */
public class RailsView {
  private final RailsApp myApp;
  private final VirtualFile myFile;

  private RailsView(@NotNull RailsApp app, @NotNull VirtualFile file) {
    myApp = app;
    myFile = file;
  }

  @Nullable
  public static RailsView fromFile(@NotNull PsiFile file) {
    final VirtualFile virtualFile = file.getVirtualFile();
    final Module module = ModuleUtil.findModuleForPsiElement(file);
    final RailsApp app = module != null ? RailsApp.fromModule(module) : null;
    final VirtualFile viewsRoot = app != null ? app.getViewsRoot() : null;
    // The ancestor check is strict, so the app/views folder itself is not a view; a file without a
    // module, application or views folder gives null.
    return viewsRoot != null && VfsUtil.isAncestor(viewsRoot, virtualFile, true) ? new RailsView(app, virtualFile) : null;
  }

  @NotNull
  public RailsApp getApp() {
    return myApp;
  }

  @NotNull
  public VirtualFile getFile() {
    return myFile;
  }

  /**
   * The file name without its extensions: "index" for index.html.erb, "_form" for the partial _form.html.erb.
   */
  @NotNull
  public String getName() {
    final String name = myFile.getName();
    // The name is cut at the first dot, so every extension goes; a name without a dot is returned
    // whole.
    final int dot = name.indexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  public boolean isPartial() {
    // A partial is any view whose name starts with an underscore.
    return getName().startsWith("_");
  }
}
