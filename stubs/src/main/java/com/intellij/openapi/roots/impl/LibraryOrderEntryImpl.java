// Stand-in for the IDE host platform: a library dependency; valid while the application library table has the library.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;

public class LibraryOrderEntryImpl implements LibraryOrderEntry {
  private final String myLibraryName;
  private final String myLevel;
  private DependencyScope myScope;

  public LibraryOrderEntryImpl(String libraryName, String level, DependencyScope scope) {
    myLibraryName = libraryName;
    myLevel = level;
    myScope = scope;
  }

  public String getLibraryName() {
    return myLibraryName;
  }

  public String getLibraryLevel() {
    return myLevel;
  }

  public Library getLibrary() {
    // Looks only in the application table, whatever the level; the platform picks the table by the
    // level.
    return LibraryTablesRegistrar.getInstance().getLibraryTable().getLibraryByName(myLibraryName);
  }

  public boolean isValid() {
    return getLibrary() != null;
  }

  public DependencyScope getScope() {
    return myScope;
  }

  public void setScope(DependencyScope scope) {
    myScope = scope;
  }
}
