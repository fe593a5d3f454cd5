package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;

/**
 * Tells the module's editors once its gem requirements were first found, so that the banner shows
 * what is missing.
 */
public class MissingGemFind {
  private final Module myModule;

  public MissingGemFind(Module module) {
    myModule = module;
  }

  public static MissingGemFind getInstance(Module module) {
    return ModuleServiceManager.getService(module, MissingGemFind.class);
  }

  public void initNotificationsComponent() {
    if (!myModule.isDisposed()) {
      OutdatedGemsRequirementsNotifier.getInstance(myModule).updateEditors();
    }
  }
}
