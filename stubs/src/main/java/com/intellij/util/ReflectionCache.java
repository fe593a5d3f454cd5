// Stand-in for the IDE host platform: cached reflection calls.
package com.intellij.util;

public class ReflectionCache {
  private ReflectionCache() {
  }

  public static boolean isInstance(Object instance, Class clazz) {
    return clazz.isInstance(instance);
  }
}
