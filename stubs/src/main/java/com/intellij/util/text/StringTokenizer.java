// Stand-in for the IDE host platform: splits a string at any of the delimiter characters.
package com.intellij.util.text;

public class StringTokenizer extends java.util.StringTokenizer {
  public StringTokenizer(String text, String delimiters) {
    super(text, delimiters);
  }

  public String nextElement() {
    return nextToken();
  }
}
