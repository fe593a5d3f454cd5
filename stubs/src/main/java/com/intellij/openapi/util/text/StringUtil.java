// Stand-in for the IDE host platform: string helpers.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.Arrays;
import java.util.Collection;

public class StringUtil {
  private StringUtil() {
  }

  public static boolean isEmpty(String s) {
    return s == null || s.length() == 0;
  }

  public static boolean isEmptyOrSpaces(String s) {
    return s == null || s.trim().length() == 0;
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static String capitalize(String s) {
    return isEmpty(s) ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static <T> String join(Collection<T> items, Function<T, String> toString, String separator) {
    final StringBuilder result = new StringBuilder();
    for (T item : items) {
      if (result.length() > 0) {
        result.append(separator);
      }
      result.append(toString.fun(item));
    }
    return result.toString();
  }

  public static String join(String[] strings, String separator) {
    return join(Arrays.asList(strings), new Function<String, String>() {
      public String fun(String s) {
        return s;
      }
    }, separator);
  }
}
