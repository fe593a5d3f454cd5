// Stand-in for the IDE host platform: expands and collapses a JTree.
package com.intellij.ide;

import com.intellij.util.ui.tree.TreeUtil;
import javax.swing.JTree;

public class DefaultTreeExpander implements TreeExpander {
  private final JTree myTree;

  public DefaultTreeExpander(JTree tree) {
    myTree = tree;
  }

  public void expandAll() {
    TreeUtil.expandAll(myTree);
  }

  public boolean canExpand() {
    return myTree.isShowing();
  }

  public void collapseAll() {
    TreeUtil.collapseAll(myTree, 1);
  }

  public boolean canCollapse() {
    return myTree.isShowing();
  }
}
