package com.intellij.persistence.run.ui;

/**
 * Sets the filter, the order and the visibility of a table view's columns.
 */
public class FiltersAndOrderingDialog {
  /**
   * One column's settings: shown or not, a WHERE condition, and its place in the ORDER BY (negative for ascending, 0 for none).
   */
  public static class Params {
    public boolean enabled = true;
    public String filter;
    public int order;
  }
}
