package org.jetbrains.plugins.ruby.utils;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OSUtil {
  private OSUtil() {
  }

  /**
   * The RUBYLIB value with the paths appended after the old value, if any.
   */
  @NotNull
  public static String appendToRUBYLIBEnvVariable(@Nullable String oldValue, @NotNull String paths) {
    return oldValue == null || oldValue.length() == 0 ? paths : oldValue + File.pathSeparator + paths;
  }
}
