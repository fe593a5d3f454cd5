// Stand-in for the IDE host platform: null-safe comparisons.
package com.intellij.openapi.util;

import org.jetbrains.annotations.Nullable;

/**
 * Arrays compare by identity here; the platform compares their elements.
 */
public class Comparing {
  private Comparing() {
  }

  public static boolean strEqual(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  public static boolean equal(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }


  public static <T extends Comparable<T>> int compare(@Nullable T o1, @Nullable T o2) {
    if (o1 == o2) return 0;
    if (o1 == null) return -1;
    if (o2 == null) return 1;
    return o1.compareTo(o2);
  }

  public static int compare(int i1, int i2) {
    return i1 < i2 ? -1 : i1 == i2 ? 0 : 1;
  }
}
