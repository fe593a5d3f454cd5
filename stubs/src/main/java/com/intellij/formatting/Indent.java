// Stand-in for the IDE host platform: the indent of a block that starts a line, relative to its parent block.
package com.intellij.formatting;

public class Indent {
  private static final Indent NONE = new Indent(false);
  private static final Indent NORMAL = new Indent(true);

  private final boolean myNormal;

  private Indent(boolean normal) {
    myNormal = normal;
  }

  public static Indent getNoneIndent() {
    return NONE;
  }

  public static Indent getNormalIndent() {
    return NORMAL;
  }

  public boolean isNormal() {
    return myNormal;
  }
}
