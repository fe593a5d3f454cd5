package org.jetbrains.plugins.ruby.ruby.lang.structure;

import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * The structure of a Ruby file: its classes and modules, and the methods in them.
 */
public class RubyStructureViewModel implements StructureViewModel {
  // the elements that a structure view node stands for
  protected static final Class[] SUITABLE_CLASSES = {RContainer.class, RMethod.class};

  private final RFile myFile;

  public RubyStructureViewModel(RFile file) {
    myFile = file;
  }

  public RFile getPsiFile() {
    return myFile;
  }

  @NotNull
  public StructureViewTreeElement getRoot() {
    return new RubyStructureViewElement(myFile);
  }

  public boolean isAlwaysLeaf(StructureViewTreeElement element) {
    return element.getValue() instanceof RMethod;
  }

  public boolean isAutoExpand(StructureViewTreeElement element) {
    return element.getValue() == myFile;
  }

  @NotNull
  protected Class[] getSuitableClasses() {
    return SUITABLE_CLASSES;
  }
}
