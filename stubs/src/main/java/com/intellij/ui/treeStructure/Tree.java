// Stand-in for the IDE host platform: a tree with a text shown while it is empty.
package com.intellij.ui.treeStructure;

import com.intellij.util.ui.StatusText;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

public class Tree extends JTree {
  private final StatusText myEmptyText = new StatusText(this);

  public Tree() {
  }

  public Tree(TreeModel model) {
    super(model);
  }

  public StatusText getEmptyText() {
    return myEmptyText;
  }

  public boolean isEmpty() {
    TreeModel model = getModel();
    return model == null || model.getRoot() == null || (!isRootVisible() && model.getChildCount(model.getRoot()) == 0);
  }
}
