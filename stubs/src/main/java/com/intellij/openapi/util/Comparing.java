// Stand-in for the IDE host platform: null-safe comparisons.
package com.intellij.openapi.util;

public class Comparing {
  private Comparing() {
  }

  public static boolean strEqual(String s1, String s2) {
    return s1 == null ? s2 == null : s1.equals(s2);
  }

  public static boolean equal(Object o1, Object o2) {
    return o1 == null ? o2 == null : o1.equals(o2);
  }
}
