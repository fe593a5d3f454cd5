// Stand-in for the IDE host platform: the name of a text style of the colour scheme.
package com.intellij.openapi.editor.colors;

public class TextAttributesKey {
  private final String myName;

  private TextAttributesKey(String name) {
    myName = name;
  }

  public static TextAttributesKey createTextAttributesKey(String name) {
    return new TextAttributesKey(name);
  }

  public String getExternalName() {
    return myName;
  }
}
