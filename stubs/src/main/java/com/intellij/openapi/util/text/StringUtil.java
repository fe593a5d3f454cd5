// Stand-in for the IDE host platform: string helpers.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * escapeStringCharacters leaves other control characters as they are in this stub, while the
 * platform writes them as backslash-u escapes; unescapeStringCharacters keeps only the letter u
 * after a backslash here, while the platform reads the four hex digits that follow as one
 * character.
 */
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


  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static String notNullize(String s) {
    return notNullize(s, "");
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase();
  }

  public static String join(Collection<String> strings, String separator) {
    return join(strings.toArray(new String[strings.size()]), separator);
  }

  public static boolean containsIgnoreCase(String where, String what) {
    return where.toLowerCase().contains(what.toLowerCase());
  }

  public static String repeatSymbol(char c, int count) {
    char[] chars = new char[count];
    Arrays.fill(chars, c);
    return new String(chars);
  }

  public static int parseInt(String s, int defaultValue) {
    if (s == null) return defaultValue;
    try {
      return Integer.parseInt(s);
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean isJavaIdentifier(String s) {
    if (s.length() == 0 || !Character.isJavaIdentifierStart(s.charAt(0))) return false;
    for (int i = 1; i < s.length(); i++) {
      if (!Character.isJavaIdentifierPart(s.charAt(i))) return false;
    }
    return true;
  }

  /**
   * Java escapes for \n, \r, \t, \b, \f, quotes and backslashes.
   */
  /**
   * The text without a pair of quotes (single or double) around it.
   */
  public static String unquoteString(String s) {
    if (s.length() > 1 && (s.charAt(0) == '"' || s.charAt(0) == '\'') && s.charAt(s.length() - 1) == s.charAt(0)) {
      return s.substring(1, s.length() - 1);
    }
    return s;
  }

  public static String escapeStringCharacters(String s) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\n': result.append("\\n"); break;
        case '\r': result.append("\\r"); break;
        case '\t': result.append("\\t"); break;
        case '\b': result.append("\\b"); break;
        case '\f': result.append("\\f"); break;
        case '"': result.append("\\\""); break;
        case '\\': result.append("\\\\"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * The text with its markup characters written as entities.
   */
  public static String escapeXml(String text) {
    return new org.jdom.output.XMLOutputter().escapeElementEntities(text);
  }

  /**
   * The text as a regular expression that matches just it: a backslash before each character that is no letter, digit,
   * space or underscore.
   */
  public static String escapeToRegexp(String text) {
    return text.replaceAll("([^\\w\\s])", "\\\\$1");
  }

  public static String unescapeStringCharacters(String s) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      if (c != '\\' || i + 1 == s.length()) {
        result.append(c);
        continue;
      }
      char next = s.charAt(++i);
      switch (next) {
        case 'n': result.append('\n'); break;
        case 'r': result.append('\r'); break;
        case 't': result.append('\t'); break;
        case 'b': result.append('\b'); break;
        case 'f': result.append('\f'); break;
        default: result.append(next);
      }
    }
    return result.toString();
  }


  /**
   * The non-empty parts between the separators.
   */
  public static List<String> split(String s, String separator) {
    List<String> result = new ArrayList<String>();
    int start = 0;
    for (int index = s.indexOf(separator); index >= 0; index = s.indexOf(separator, start)) {
      if (index > start) result.add(s.substring(start, index));
      start = index + separator.length();
    }
    if (start < s.length()) result.add(s.substring(start));
    return result;
  }
}
