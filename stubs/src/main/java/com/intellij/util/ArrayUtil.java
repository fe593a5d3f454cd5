// Stand-in for the IDE host platform: array helpers.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtil {
  private ArrayUtil() {
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[collection.size()]);
  }
}
