// Stand-in for the IDE host platform: a copy of a module's roots, edited and then committed (in a write action) or disposed.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl;
import com.intellij.openapi.roots.libraries.Library;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModifiableRootModel {
  private final ModuleRootManager myManager;
  private final List<ContentEntry> myContentEntries = new ArrayList<ContentEntry>();
  private final List<OrderEntry> myOrderEntries = new ArrayList<OrderEntry>();
  private Sdk mySdk;

  ModifiableRootModel(ModuleRootManager manager) {
    myManager = manager;
    for (ContentEntry entry : manager.getContentEntries()) {
      myContentEntries.add(new ContentEntry(entry.getUrl(), entry.getExcludeFolderUrls()));
    }
    for (OrderEntry entry : manager.getOrderEntries()) {
      // This stub takes every order entry as a library entry; the platform's root model also holds
      // module, SDK and module-source entries.
      final LibraryOrderEntry library = (LibraryOrderEntry)entry;
      myOrderEntries.add(new LibraryOrderEntryImpl(library.getLibraryName(), library.getLibraryLevel(), library.getScope()));
    }
    mySdk = manager.getSdk();
  }

  @NotNull
  public Module getModule() {
    return myManager.getModule();
  }

  public ContentEntry[] getContentEntries() {
    return myContentEntries.toArray(new ContentEntry[myContentEntries.size()]);
  }

  public ContentEntry addContentEntry(@NotNull String url) {
    final ContentEntry entry = new ContentEntry(url, new ArrayList<String>());
    myContentEntries.add(entry);
    return entry;
  }

  public OrderEntry[] getOrderEntries() {
    return myOrderEntries.toArray(new OrderEntry[myOrderEntries.size()]);
  }

  public LibraryOrderEntry addLibraryEntry(@NotNull Library library) {
    // This stub always uses the application level, while the platform takes the level from the
    // table the library belongs to.
    return addInvalidLibrary(library.getName(), "application");
  }

  /**
   * An entry for a library known only by its name; it is valid once a library of that name exists.
   */
  public LibraryOrderEntry addInvalidLibrary(@NotNull String name, @NotNull String level) {
    final LibraryOrderEntry entry = new LibraryOrderEntryImpl(name, level, DependencyScope.COMPILE);
    myOrderEntries.add(entry);
    return entry;
  }

  public void removeOrderEntry(@NotNull OrderEntry entry) {
    myOrderEntries.remove(entry);
  }

  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(@Nullable Sdk sdk) {
    mySdk = sdk;
  }

  public void commit() {
    myManager.setRoots(myContentEntries, myOrderEntries, mySdk);
  }

  public void dispose() {
  }
}
