package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Gives gems that a module has besides its gem libraries.
 */
public interface ModuleGemProvider {
  ExtensionPointName<ModuleGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.moduleGemProvider");

  @NotNull
  GemInfo[] getGems(@NotNull Module module);
}
