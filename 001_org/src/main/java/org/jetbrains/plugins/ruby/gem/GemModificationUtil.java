/*
 * Entry points for the application library table's modifiable model and for a module's modifiable
 * root model. Commit runs inside a write action, and dispose drops the changes.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;

import org.jetbrains.annotations.NotNull;

public class GemModificationUtil {
  private GemModificationUtil() {
  }

  @NotNull
  public static LibraryTable.ModifiableModel getLibraryTableModifiableModel() {
    // Each call returns a new modifiable model of the application-level table; its changes take
    // effect only when the caller commits it, which has to happen inside a write action.
    return LibraryTablesRegistrar.getInstance().getLibraryTable().getModifiableModel();
  }

  @NotNull
  public static ModifiableRootModel getModuleModifiableModel(@NotNull final Module module) {
    // The caller owns the model and must end it through commitModuleModifiableModel or
    // disposeModuleModifiableModel.
    return ModuleRootManager.getInstance(module).getModifiableModel();
  }

  // Callers need not hold a write action: the commit takes one.
  public static void commitModuleModifiableModel(@NotNull final ModifiableRootModel model) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        model.commit();
      }
    });
  }

  public static void disposeModuleModifiableModel(@NotNull final ModifiableRootModel model) {
    model.dispose();
  }
}
