// Stand-in for the IDE host platform: a plain Java SDK type: a home with bin/java.
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;

import java.io.File;

public class SimpleJavaSdkType extends SdkType {
  public SimpleJavaSdkType() {
    super("JavaSDK");
  }

  public Sdk createJdk(String name, String home) {
    return new ProjectJdkImpl(name, this, home, getVersionString(home));
  }

  public boolean isValidSdkHome(String path) {
    return new File(path, "bin/java").isFile();
  }

  public String getVersionString(String sdkHome) {
    return null;
  }
}
