// Stand-in for the IDE host platform: a mapping entry of a YAML file, from its key to the end of its value.
package org.jetbrains.yaml.psi;

import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLFileType;

public class YAMLKeyValue extends TreeElement {
  private static final IElementType KEY_VALUE = new IElementType("KEY_VALUE", YAMLFileType.LANGUAGE);
  private final String myKeyText;
  private final String myValueText;

  public YAMLKeyValue(@Nullable String keyText, @Nullable String valueText) {
    super(KEY_VALUE);
    myKeyText = keyText;
    myValueText = valueText;
  }

  @Nullable
  public String getKeyText() {
    return myKeyText;
  }

  /**
   * The value of a plain or quoted scalar; the value's text otherwise.
   */
  public String getValueText() {
    return myValueText != null ? myValueText : getText().substring(getText().indexOf(':') + 1).trim();
  }
}
