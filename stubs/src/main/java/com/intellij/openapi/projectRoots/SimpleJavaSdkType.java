// Stand-in for the IDE host platform: a plain Java SDK type.
package com.intellij.openapi.projectRoots;

public class SimpleJavaSdkType {
  public Sdk createJdk(String name, String home) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
