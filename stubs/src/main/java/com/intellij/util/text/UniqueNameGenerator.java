// Stand-in for the IDE host platform: makes names unique.
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

public class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /**
   * The name itself if the condition accepts it, else the name with the first number from 1 that it accepts.
   */
  public static String generateUniqueName(String defaultName, Condition<String> validator) {
    if (validator.value(defaultName)) return defaultName;
    for (int i = 1; ; i++) {
      String name = defaultName + i;
      if (validator.value(name)) return name;
    }
  }
}
