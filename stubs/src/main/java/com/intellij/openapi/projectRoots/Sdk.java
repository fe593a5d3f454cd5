// Stand-in for the IDE host platform: an SDK: a name, a home path and its type.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Sdk {
  @NotNull
  String getName();

  @Nullable
  String getHomePath();

  @NotNull
  SdkType getSdkType();

  @Nullable
  String getVersionString();

  @Nullable
  VirtualFile getHomeDirectory();

  @Nullable
  SdkAdditionalData getSdkAdditionalData();
}
