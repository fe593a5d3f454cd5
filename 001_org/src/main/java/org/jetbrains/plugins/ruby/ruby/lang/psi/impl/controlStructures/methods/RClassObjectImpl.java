/*
 * PSI node with no accessors of its own. RObjectClassImpl and RSingletonMethodImpl retrieve it by
 * type as the object their construct applies to.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RClassObjectImpl extends RPsiElementBase implements RClassObject {
  public RClassObjectImpl(@NotNull IElementType type) {
    super(type);
  }
}
