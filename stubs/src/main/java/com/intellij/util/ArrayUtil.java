// Stand-in for the IDE host platform: array helpers.
package com.intellij.util;

import java.util.Collection;

public class ArrayUtil {
  public static final String[] EMPTY_STRING_ARRAY = new String[0];

  private ArrayUtil() {
  }

  public static String[] toStringArray(Collection<String> collection) {
    return collection.toArray(new String[collection.size()]);
  }
}
