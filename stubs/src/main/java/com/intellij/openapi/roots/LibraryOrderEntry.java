// Stand-in for the IDE host platform: a module's dependency on a library, by the library's name.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import org.jetbrains.annotations.Nullable;

public interface LibraryOrderEntry extends OrderEntry {
  String getLibraryName();

  String getLibraryLevel();

  @Nullable
  Library getLibrary();

  DependencyScope getScope();

  void setScope(DependencyScope scope);
}
