// Stand-in for the IDE host platform: the name of a text style of the colour scheme.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;

public class TextAttributesKey {
  private final String myName;
  private final TextAttributes myDefaultAttributes;

  private TextAttributesKey(String name, TextAttributes defaultAttributes) {
    myName = name;
    myDefaultAttributes = defaultAttributes;
  }

  /**
   * Makes a new key on each call, while the platform returns one key per name.
   */
  public static TextAttributesKey createTextAttributesKey(String name) {
    return new TextAttributesKey(name, null);
  }

  public static TextAttributesKey createTextAttributesKey(String name, TextAttributes defaultAttributes) {
    return new TextAttributesKey(name, defaultAttributes);
  }

  public TextAttributes getDefaultAttributes() {
    return myDefaultAttributes;
  }

  public String getExternalName() {
    return myName;
  }
}
