/*
 * When a module with Ruby support is added, its root model is opened, the .bundle child folder of
 * each content root is marked excluded, and the model is committed; the project and component
 * lifecycle callbacks do nothing.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleComponent;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

@State(
  name = "BundlerConfigHider",
  storages = {@Storage(id = "other", file = "$WORKSPACE_FILE$")})
public class BundlerConfigHider implements ModuleComponent {
  private final Module module;

  public BundlerConfigHider(Module module) {
    this.module = module;
  }

  public void projectOpened() {
    // do nothing
  }

  public void projectClosed() {
    // do nothing
  }

  public void moduleAdded() {
    if (RModuleUtil.hasRubySupport(module)) {
      final ModifiableRootModel model = GemModificationUtil.getModuleModifiableModel(module);
      hideBundlerConfig(model);
      GemModificationUtil.commitModuleModifiableModel(model);
    }
  }

  // Only edits the given model; the caller must commit it, as moduleAdded does, for the exclusions
  // to take effect.
  public static void hideBundlerConfig(final ModifiableRootModel model) {
    for (ContentEntry contentEntry : model.getContentEntries()) {
      final VirtualFile root = contentEntry.getFile();
      // Entries with no root file, or a root that is no longer valid, are skipped instead of
      // searched.
      VirtualFile bundleFolder = root == null || !root.isValid() ? null : root.findChild(".bundle");
      if (bundleFolder != null) {
        contentEntry.addExcludeFolder(bundleFolder);
      }
    }
  }

  @NotNull
  public String getComponentName() {
    return "BundlerConfigHider";
  }

  public void initComponent() {
  }

  public void disposeComponent() {
  }
}
