// Stand-in for the IDE host platform: helpers of the host's YAML support.
package org.jetbrains.yaml;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class YAMLUtil {
  private YAMLUtil() {
  }

  /**
   * The keys from the file's top down to this entry, joined by dots.
   */
  @NotNull
  public static String getFullKey(@NotNull YAMLKeyValue keyValue) {
    final StringBuilder key = new StringBuilder(String.valueOf(keyValue.getKeyText()));
    for (PsiElement e = keyValue.getParent(); e instanceof YAMLKeyValue; e = e.getParent()) {
      key.insert(0, ((YAMLKeyValue)e).getKeyText() + ".");
    }
    return key.toString();
  }
}
