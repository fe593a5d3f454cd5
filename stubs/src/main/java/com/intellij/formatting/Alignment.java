// Stand-in for the IDE host platform: blocks that share one Alignment start in one column.
package com.intellij.formatting;

public class Alignment {
  private final boolean myAllowBackwardShift;

  private Alignment(boolean allowBackwardShift) {
    myAllowBackwardShift = allowBackwardShift;
  }

  public static Alignment createAlignment() {
    return new Alignment(false);
  }

  /**
   * With backward shift the column is the largest any member needs, else the first member's.
   */
  public static Alignment createAlignment(boolean allowBackwardShift) {
    return new Alignment(allowBackwardShift);
  }

  public boolean isAllowBackwardShift() {
    return myAllowBackwardShift;
  }
}
