// Stand-in for the IDE host platform: compares version strings part by part: numbers by value, words as text and
// before numbers; a missing part counts as 0, a null version lowest.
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
      final int result = compareParts(i < parts1.size() ? parts1.get(i) : null, i < parts2.size() ? parts2.get(i) : null);
      if (result != 0) {
        return result;
      }
    }
    return 0;
  }

  // a missing part counts as 0 against a number and is later than a word (1.0 is after 1.0.beta)
  private static int compareParts(String part1, String part2) {
    final boolean number1 = part1 == null || Character.isDigit(part1.charAt(0));
    final boolean number2 = part2 == null || Character.isDigit(part2.charAt(0));
    if (number1 && number2) {
      return Long.signum(Long.valueOf(part1 == null ? "0" : part1) - Long.valueOf(part2 == null ? "0" : part2));
    }
    if (number1 != number2) {
      return number1 ? 1 : -1;
    }
    return Integer.signum(part1.compareToIgnoreCase(part2));
  }

  public static String max(String v1, String v2) {
    return compare(v1, v2) >= 0 ? v1 : v2;
  }

  public static String min(String v1, String v2) {
    return compare(v1, v2) <= 0 ? v1 : v2;
  }
}
