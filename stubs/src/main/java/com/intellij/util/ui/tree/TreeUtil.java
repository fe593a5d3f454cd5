// Stand-in for the IDE host platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class TreeUtil {
  private TreeUtil() {
  }

  /**
   * Expands every node from the root down, also those below a hidden root that shows no rows yet.
   */
  public static void expandAll(JTree tree) {
    final Object root = tree.getModel().getRoot();
    if (root != null) {
      expand(tree, new TreePath(root));
    }
  }

  private static void expand(JTree tree, TreePath path) {
    final Object node = path.getLastPathComponent();
    for (int i = 0; i < tree.getModel().getChildCount(node); i++) {
      expand(tree, path.pathByAddingChild(tree.getModel().getChild(node, i)));
    }
    tree.expandPath(path);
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
