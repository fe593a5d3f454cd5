// Stand-in for the IDE host platform: hands out string builders (a new one each time; nothing is pooled here).
package com.intellij.util;

public class StringBuilderSpinAllocator {
  private StringBuilderSpinAllocator() {
  }

  public static StringBuilder alloc() {
    return new StringBuilder();
  }

  public static void dispose(StringBuilder builder) {
  }
}
