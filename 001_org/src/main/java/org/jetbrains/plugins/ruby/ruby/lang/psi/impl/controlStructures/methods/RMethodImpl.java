/*
 * PSI node for a method definition. Its name is held in a field that is set from outside rather
 * than read from the tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RMethodImpl extends RPsiElementBase implements RMethod {
  /**
   * Null until setName is called; nothing in this class derives it from the children.
   */
  private String myName;

  public RMethodImpl(@NotNull IElementType type) {
    super(type);
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }
}
