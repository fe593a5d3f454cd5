// Stand-in for the IDE host platform: a kind of SDK, registered on the extension point com.intellij.sdkType.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SdkType {
  public static final ExtensionPointName<SdkType> EP_NAME = ExtensionPointName.create("com.intellij.sdkType");

  private final String myName;

  public SdkType(@NotNull String name) {
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public abstract boolean isValidSdkHome(String path);

  @Nullable
  public abstract String getVersionString(String sdkHome);
}
