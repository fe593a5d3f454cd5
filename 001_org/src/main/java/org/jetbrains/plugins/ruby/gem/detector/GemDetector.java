package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemRequirement;

/**
 * Finds the gem requirements that a file of some kind states.
 */
public interface GemDetector<T> {
  @NotNull
  Set<GemRequirement> detect(@Nullable Sdk sdk, @Nullable T file);

  boolean accepts(@Nullable Object object);
}
