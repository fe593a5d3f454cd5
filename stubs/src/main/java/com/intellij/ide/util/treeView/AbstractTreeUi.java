// Stand-in for the IDE host platform: the state of a tree builder's update.
package com.intellij.ide.util.treeView;

public class AbstractTreeUi {
  public boolean isReady() {
    return true;
  }
}
