// Stand-in for the IDE host platform: library lookups.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.Nullable;

public class LibraryUtil {
  private LibraryUtil() {
  }

  /**
   * The library of the project's modules or the application whose class roots hold the class.
   */
  @Nullable
  public static Library findLibraryByClass(String fqn, @Nullable Project project) {
    throw new UnsupportedOperationException("D4: import data sources");
  }
}
