// Stand-in for the IDE host platform: a copy of a module's roots, edited and then committed (in a write action) or disposed.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModifiableRootModel {
  private final ModuleRootManager myManager;
  private final List<ContentEntry> myContentEntries = new ArrayList<ContentEntry>();
  private Sdk mySdk;

  ModifiableRootModel(ModuleRootManager manager) {
    myManager = manager;
    for (ContentEntry entry : manager.getContentEntries()) {
      myContentEntries.add(new ContentEntry(entry.getUrl(), entry.getExcludeFolderUrls()));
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

  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }

  public void setSdk(@Nullable Sdk sdk) {
    mySdk = sdk;
  }

  public void commit() {
    myManager.setRoots(myContentEntries, mySdk);
  }

  public void dispose() {
  }
}
