package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.util.SystemInfo;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OSUtil {
  private OSUtil() {
  }

  /**
   * The name of the executables' search path variable: "Path" on Windows.
   */
  @NotNull
  public static String getPATHenvVariableName() {
    return SystemInfo.isWindows ? "Path" : "PATH";
  }

  /**
   * The PATH value with the path put before the old value, if any.
   */
  @NotNull
  public static String prependToPATHenvVariable(@Nullable String oldValue, @NotNull String path) {
    return oldValue == null || oldValue.length() == 0 ? path : path + File.pathSeparator + oldValue;
  }

  /**
   * The RUBYLIB value with the paths appended after the old value, if any.
   */
  @NotNull
  public static String appendToRUBYLIBEnvVariable(@Nullable String oldValue, @NotNull String paths) {
    return oldValue == null || oldValue.length() == 0 ? paths : oldValue + File.pathSeparator + paths;
  }
}
