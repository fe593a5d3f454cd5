// Stand-in for the IDE host platform: compares version strings part by part: numbers by value, words as text, a missing
// or null version lowest.
package com.intellij.util.text;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VersionComparatorUtil {
  private static final Pattern PART = Pattern.compile("\\d+|[a-zA-Z]+");

  private VersionComparatorUtil() {
  }

  private static List<String> parts(String version) {
    final List<String> result = new ArrayList<String>();
    final Matcher matcher = PART.matcher(version);
    while (matcher.find()) {
      result.add(matcher.group());
    }
    return result;
  }

  public static int compare(String v1, String v2) {
    if (v1 == null || v2 == null) {
      return v1 == null ? (v2 == null ? 0 : -1) : 1;
    }
    final List<String> parts1 = parts(v1);
    final List<String> parts2 = parts(v2);
    for (int i = 0; i < Math.max(parts1.size(), parts2.size()); i++) {
      if (i >= parts1.size() || i >= parts2.size()) {
        // a version that goes on with a number is later, with a word (1.0.beta) earlier
        final String rest = i < parts1.size() ? parts1.get(i) : parts2.get(i);
        final int sign = Character.isDigit(rest.charAt(0)) ? 1 : -1;
        return i < parts1.size() ? sign : -sign;
      }
      final String p1 = parts1.get(i);
      final String p2 = parts2.get(i);
      final boolean number1 = Character.isDigit(p1.charAt(0));
      final boolean number2 = Character.isDigit(p2.charAt(0));
      final int result = number1 && number2 ? Long.valueOf(p1).compareTo(Long.valueOf(p2))
                         : number1 != number2 ? (number1 ? 1 : -1) : p1.compareToIgnoreCase(p2);
      if (result != 0) {
        return result < 0 ? -1 : 1;
      }
    }
    return 0;
  }

  public static String max(String v1, String v2) {
    return compare(v1, v2) >= 0 ? v1 : v2;
  }

  public static String min(String v1, String v2) {
    return compare(v1, v2) <= 0 ? v1 : v2;
  }
}
