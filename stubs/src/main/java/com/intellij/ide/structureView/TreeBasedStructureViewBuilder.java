// Stand-in for the IDE host platform: a structure view shown as a tree of its model.
package com.intellij.ide.structureView;

public abstract class TreeBasedStructureViewBuilder implements StructureViewBuilder {
  public abstract StructureViewModel createStructureViewModel();
}
