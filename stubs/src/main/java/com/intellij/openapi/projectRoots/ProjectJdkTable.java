// Stand-in for the IDE host platform: the application's table of SDKs (an application service).
package com.intellij.openapi.projectRoots;

import com.intellij.openapi.components.ServiceManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ProjectJdkTable {
  private final List<Sdk> mySdks = new ArrayList<Sdk>();

  public static ProjectJdkTable getInstance() {
    return ServiceManager.getService(ProjectJdkTable.class);
  }

  public Sdk[] getAllJdks() {
    return mySdks.toArray(new Sdk[mySdks.size()]);
  }

  @Nullable
  public Sdk findJdk(String name) {
    for (Sdk sdk : mySdks) {
      if (sdk.getName().equals(name)) {
        return sdk;
      }
    }
    return null;
  }

  public void addJdk(Sdk sdk) {
    mySdks.add(sdk);
  }
}
