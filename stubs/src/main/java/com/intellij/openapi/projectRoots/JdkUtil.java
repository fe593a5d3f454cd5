// Stand-in for the IDE host platform: JDK helpers.
package com.intellij.openapi.projectRoots;

import java.util.jar.Attributes;

public class JdkUtil {
  private JdkUtil() {
  }

  public static String getJdkMainAttribute(Sdk jdk, Attributes.Name attributeName) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
