// Stand-in for the IDE host platform: an SDK made by the launcher.
package com.intellij.openapi.projectRoots.impl;

import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class ProjectJdkImpl implements Sdk {
  /**
   * Name, home path and version are fixed at construction in this stub, while the platform's
   * ProjectJdkImpl has setters for them.
   */
  private final String myName;
  private final SdkType mySdkType;
  private final String myHomePath;
  private final String myVersionString;
  private SdkAdditionalData myAdditionalData;

  public ProjectJdkImpl(@NotNull String name, @NotNull SdkType sdkType, String homePath, String versionString) {
    myName = name;
    mySdkType = sdkType;
    myHomePath = homePath;
    myVersionString = versionString;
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

  public String getVersionString() {
    return myVersionString;
  }

  public VirtualFile getHomeDirectory() {
    return myHomePath == null ? null : LocalFileSystem.getInstance().findFileByPath(myHomePath);
  }

  public SdkAdditionalData getSdkAdditionalData() {
    return myAdditionalData;
  }

  public void setSdkAdditionalData(SdkAdditionalData additionalData) {
    myAdditionalData = additionalData;
  }

  public String toString() {
    return myName;
  }
}
