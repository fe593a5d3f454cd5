// Stand-in for the IDE host platform: an SDK made by the launcher.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import org.jetbrains.annotations.NotNull;

public class ProjectJdkImpl implements Sdk {
  private final String myName;
  private final SdkType mySdkType;
  private final String myHomePath;

  public ProjectJdkImpl(@NotNull String name, @NotNull SdkType sdkType, String homePath) {
    myName = name;
    mySdkType = sdkType;
    myHomePath = homePath;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  public String getHomePath() {
    return myHomePath;
  }

  @NotNull
  public SdkType getSdkType() {
    return mySdkType;
  }

  public String toString() {
    return myName;
  }
}
