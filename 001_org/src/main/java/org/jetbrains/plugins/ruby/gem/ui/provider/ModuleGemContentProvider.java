/*
 * Supplies a gem table with the gems that GemManager finds for the one modifiable root model held
 * since construction.
 */
package org.jetbrains.plugins.ruby.gem.ui.provider;

import com.intellij.openapi.roots.ModifiableRootModel;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * The gems attached to a module, as its root model holds them.
 */
public class ModuleGemContentProvider implements GemTableContentProvider {
  private final ModifiableRootModel myModel;

  public ModuleGemContentProvider(@NotNull ModifiableRootModel model) {
    myModel = model;
  }

  @NotNull
  public Collection<GemInfo> getGems() {
    // Nothing is cached here: each call asks GemManager again with the same model.
    return GemManager.getAllGems(myModel);
  }
}
