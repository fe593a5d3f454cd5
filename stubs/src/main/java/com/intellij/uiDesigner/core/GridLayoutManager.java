// Stand-in for the IDE host platform: the GUI designer's grid layout, laid out by a GridBagLayout: components that want
// to grow get the extra space, the margin and gaps become insets.
package com.intellij.uiDesigner.core;

import java.awt.*;

public class GridLayoutManager implements LayoutManager2 {
  private static final int DEFAULT_GAP = 5;

  private final GridBagLayout myLayout = new GridBagLayout();
  private final int myRows;
  private final int myColumns;
  private final Insets myMargin;
  private final int myHGap;
  private final int myVGap;

  /**
   * sameSizeHorizontally and sameSizeVertically are ignored in this stub, whereas the platform
   * then gives all columns or all rows the same size.
   */
  public GridLayoutManager(int rows, int columns, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
    myRows = rows;
    myColumns = columns;
    myMargin = margin;
    myHGap = hGap < 0 ? DEFAULT_GAP : hGap;
    myVGap = vGap < 0 ? DEFAULT_GAP : vGap;
  }

  public GridLayoutManager(int rows, int columns, Insets margin, int hGap, int vGap) {
    this(rows, columns, margin, hGap, vGap, false, false);
  }

  public GridLayoutManager(int rows, int columns) {
    this(rows, columns, new Insets(0, 0, 0, 0), -1, -1, false, false);
  }

  public void addLayoutComponent(Component component, Object constraints) {
    final GridConstraints c = (GridConstraints)constraints;
    final GridBagConstraints g = new GridBagConstraints();
    g.gridx = c.myColumn;
    g.gridy = c.myRow;
    g.gridwidth = c.myColSpan;
    g.gridheight = c.myRowSpan;
    // Only SIZEPOLICY_WANT_GROW earns extra space in this stub, whereas in the platform's layout a
    // SIZEPOLICY_CAN_GROW cell also grows when no cell in its row or column wants to.
    g.weightx = (c.myHSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.weighty = (c.myVSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.fill = c.myFill == GridConstraints.FILL_BOTH ? GridBagConstraints.BOTH : c.myFill == GridConstraints.FILL_HORIZONTAL
             ? GridBagConstraints.HORIZONTAL : c.myFill == GridConstraints.FILL_VERTICAL ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
    final boolean north = (c.myAnchor & GridConstraints.ANCHOR_NORTH) != 0;
    final boolean south = (c.myAnchor & GridConstraints.ANCHOR_SOUTH) != 0;
    final boolean west = (c.myAnchor & GridConstraints.ANCHOR_WEST) != 0;
    final boolean east = (c.myAnchor & GridConstraints.ANCHOR_EAST) != 0;
    g.anchor = north ? (west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH)
               : south ? (west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH)
               : west ? GridBagConstraints.WEST : east ? GridBagConstraints.EAST : GridBagConstraints.CENTER;
    g.insets = new Insets(c.myRow == 0 ? myMargin.top : myVGap / 2,
                          c.myColumn == 0 ? myMargin.left : myHGap / 2,
                          c.myRow + c.myRowSpan >= myRows ? myMargin.bottom : myVGap / 2,
                          c.myColumn + c.myColSpan >= myColumns ? myMargin.right : myHGap / 2);
    myLayout.addLayoutComponent(component, g);
  }

  public void addLayoutComponent(String name, Component component) {
  }

  public void removeLayoutComponent(Component component) {
    myLayout.removeLayoutComponent(component);
  }

  public Dimension preferredLayoutSize(Container parent) {
    return myLayout.preferredLayoutSize(parent);
  }

  public Dimension minimumLayoutSize(Container parent) {
    return myLayout.minimumLayoutSize(parent);
  }

  public Dimension maximumLayoutSize(Container target) {
    return myLayout.maximumLayoutSize(target);
  }

  public float getLayoutAlignmentX(Container target) {
    return myLayout.getLayoutAlignmentX(target);
  }

  public float getLayoutAlignmentY(Container target) {
    return myLayout.getLayoutAlignmentY(target);
  }

  public void invalidateLayout(Container target) {
    myLayout.invalidateLayout(target);
  }

  public void layoutContainer(Container parent) {
    myLayout.layoutContainer(parent);
  }
}
