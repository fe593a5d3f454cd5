// Stand-in for the IDE host platform: cached values. Nothing is cached here: each call computes the value afresh, so it
// is always up to date with its dependencies.
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public class CachedValuesManager {
  private static final CachedValuesManager ourInstance = new CachedValuesManager();

  public static CachedValuesManager getManager(@NotNull Project project) {
    return ourInstance;
  }

  public <T> T getCachedValue(@NotNull Object dataHolder, @NotNull CachedValueProvider<T> provider) {
    return provider.compute().getValue();
  }
}
