// Stand-in for the IDE host platform: a table of libraries, changed through a modifiable model that is committed.
package com.intellij.openapi.roots.libraries;

import org.jetbrains.annotations.Nullable;

public interface LibraryTable {
  Library[] getLibraries();

  @Nullable
  Library getLibraryByName(String name);

  ModifiableModel getModifiableModel();

  interface ModifiableModel {
    Library createLibrary(String name);

    void removeLibrary(Library library);

    @Nullable
    Library getLibraryByName(String name);

    Library[] getLibraries();

    void commit();
  }
}
