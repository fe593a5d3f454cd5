// Stand-in for the IDE host platform: the name of a colour of the colour scheme.
package com.intellij.openapi.editor.colors;

public class ColorKey {
  private final String myName;

  private ColorKey(String name) {
    myName = name;
  }

  public static ColorKey createColorKey(String name) {
    return new ColorKey(name);
  }

  public String getExternalName() {
    return myName;
  }
}
