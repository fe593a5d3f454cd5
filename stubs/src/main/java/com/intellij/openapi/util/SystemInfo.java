// Stand-in for the IDE host platform: the operating system.
package com.intellij.openapi.util;

public class SystemInfo {
  private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

  public static final boolean isWindows = OS_NAME.startsWith("windows");
  public static final boolean isMac = OS_NAME.startsWith("mac");
  public static final boolean isUnix = !isWindows;
}
