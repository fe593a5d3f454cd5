// Stand-in for the IDE host platform: a content root of a module and the folders excluded under it.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ContentEntry {
  private final String myUrl;
  private final List<String> myExcludeFolderUrls;

  public ContentEntry(@NotNull String url, @NotNull List<String> excludeFolderUrls) {
    myUrl = url;
    myExcludeFolderUrls = new ArrayList<String>(excludeFolderUrls);
  }

  @NotNull
  public String getUrl() {
    return myUrl;
  }

  @Nullable
  public VirtualFile getFile() {
    // This stub assumes the URL begins with LocalFileSystem's protocol prefix and cuts it off
    // unchecked; the platform resolves the URL through a file pointer.
    return LocalFileSystem.getInstance().findFileByPath(myUrl.substring(LocalFileSystem.PROTOCOL_PREFIX.length()));
  }

  public void addExcludeFolder(@NotNull VirtualFile file) {
    if (!myExcludeFolderUrls.contains(file.getUrl())) {
      myExcludeFolderUrls.add(file.getUrl());
    }
  }

  @NotNull
  public List<String> getExcludeFolderUrls() {
    return myExcludeFolderUrls;
  }
}
