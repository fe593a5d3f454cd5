// Stand-in for the IDE host platform: a node of a structure view: the element it stands for, its presentation and
// children.
package com.intellij.ide.structureView;

import com.intellij.navigation.ItemPresentation;

public interface StructureViewTreeElement {
  Object getValue();

  ItemPresentation getPresentation();

  StructureViewTreeElement[] getChildren();
}
