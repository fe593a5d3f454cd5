// Stand-in for the IDE host platform: the structure of a file: its root node, and which nodes are leaves or open at once.
package com.intellij.ide.structureView;

public interface StructureViewModel {
  StructureViewTreeElement getRoot();

  boolean isAlwaysLeaf(StructureViewTreeElement element);

  boolean isAutoExpand(StructureViewTreeElement element);
}
