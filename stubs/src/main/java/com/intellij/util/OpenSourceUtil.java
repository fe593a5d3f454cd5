// Stand-in for the IDE host platform: opens navigatable elements.
package com.intellij.util;

import com.intellij.pom.Navigatable;

public class OpenSourceUtil {
  private OpenSourceUtil() {
  }

  public static void navigate(boolean requestFocus, Navigatable... navigatables) {
    for (Navigatable navigatable : navigatables) {
      if (navigatable != null && navigatable.canNavigate()) {
        navigatable.navigate(requestFocus);
      }
    }
  }
}
