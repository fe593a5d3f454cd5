// Stand-in for the IDE host platform: gives the application's library table (an application service, saved in
// $APP_CONFIG$/applicationLibraries.xml).
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.roots.impl.libraries.ApplicationLibraryTable;

public class LibraryTablesRegistrar {
  private final ApplicationLibraryTable myTable;

  public LibraryTablesRegistrar(ApplicationLibraryTable table) {
    myTable = table;
  }

  public static LibraryTablesRegistrar getInstance() {
    return ServiceManager.getService(LibraryTablesRegistrar.class);
  }

  public LibraryTable getLibraryTable() {
    return myTable;
  }
}
