// Stand-in for the IDE host platform: type-to-select in a component.
package com.intellij.ui;

import javax.swing.JComponent;

public abstract class SpeedSearchBase<Comp extends JComponent> {
  private final Comp myComponent;
  private SpeedSearchComparator myComparator = new SpeedSearchComparator(false);

  protected SpeedSearchBase(Comp component) {
    myComponent = component;
  }

  public Comp getComponent() {
    return myComponent;
  }

  public void setComparator(SpeedSearchComparator comparator) {
    myComparator = comparator;
  }

  public SpeedSearchComparator getComparator() {
    return myComparator;
  }

  /**
   * Matches a typed pattern against an element's text: by prefix, case-sensitive or not.
   */
  public static class SpeedSearchComparator {
    private final boolean myShouldMatchCase;

    public SpeedSearchComparator(boolean shouldMatchCase) {
      myShouldMatchCase = shouldMatchCase;
    }

    public boolean doCompare(String pattern, String text) {
      return myShouldMatchCase ? text.startsWith(pattern) : text.toLowerCase().startsWith(pattern.toLowerCase());
    }
  }
}
