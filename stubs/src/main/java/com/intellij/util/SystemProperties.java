// Stand-in for the IDE host platform: system property helpers.
package com.intellij.util;

public class SystemProperties {
  private SystemProperties() {
  }

  public static String getJavaHome() {
    return System.getProperty("java.home");
  }
}
