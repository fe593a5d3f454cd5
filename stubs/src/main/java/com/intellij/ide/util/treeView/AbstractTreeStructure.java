// Stand-in for the IDE host platform: the elements of a tree and their descriptors.
package com.intellij.ide.util.treeView;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTreeStructure {
  public abstract Object getRootElement();

  public abstract Object[] getChildElements(Object element);

  @Nullable
  public abstract Object getParentElement(Object element);

  @NotNull
  public abstract NodeDescriptor createDescriptor(Object element, NodeDescriptor parentDescriptor);

  public boolean isAlwaysLeaf(Object element) {
    return false;
  }

  public void commit() {
  }

  public boolean hasSomethingToCommit() {
    return false;
  }
}
