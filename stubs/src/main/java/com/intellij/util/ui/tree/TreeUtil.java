// Stand-in for the IDE host platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeUtil {
  private TreeUtil() {
  }

  public static void expandAll(JTree tree) {
    for (int row = 0; row < tree.getRowCount(); row++) {
      tree.expandRow(row);
    }
  }

  /**
   * Collapses every row deeper than the given number of levels below the visible top.
   */
  public static void collapseAll(JTree tree, int keepSelectionLevel) {
    for (int row = tree.getRowCount() - 1; row >= 0; row--) {
      TreePath path = tree.getPathForRow(row);
      if (path.getPathCount() > (tree.isRootVisible() ? 1 : 2)) {
        tree.collapseRow(row);
      }
    }
  }

  public static void expandRootChildIfOnlyOne(JTree tree) {
    Object root = tree.getModel().getRoot();
    if (root != null && tree.getModel().getChildCount(root) == 1) {
      tree.expandPath(new TreePath(new Object[]{root, tree.getModel().getChild(root, 0)}));
    }
  }
}
