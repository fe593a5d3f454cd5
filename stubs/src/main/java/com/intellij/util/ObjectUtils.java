// Stand-in for the IDE host platform: object helpers.
package com.intellij.util;

import org.jetbrains.annotations.Nullable;

public class ObjectUtils {
  private ObjectUtils() {
  }

  public static <T> T chooseNotNull(@Nullable T first, @Nullable T second) {
    return first != null ? first : second;
  }
}
