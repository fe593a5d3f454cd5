// Stand-in for the IDE host platform: the indent and alignment a new sub-block would get.
package com.intellij.formatting;

import org.jetbrains.annotations.Nullable;

public class ChildAttributes {
  private final Indent myChildIndent;
  private final Alignment myAlignment;

  public ChildAttributes(@Nullable Indent childIndent, @Nullable Alignment alignment) {
    myChildIndent = childIndent;
    myAlignment = alignment;
  }

  @Nullable
  public Indent getChildIndent() {
    return myChildIndent;
  }

  @Nullable
  public Alignment getAlignment() {
    return myAlignment;
  }
}
