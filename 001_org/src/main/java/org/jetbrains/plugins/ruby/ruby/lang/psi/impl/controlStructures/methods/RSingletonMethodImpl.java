/*
 * Method definition that also exposes the object it is defined on. It inherits the stored name
 * from RMethodImpl and adds a lookup of the RClassObject child.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

public class RSingletonMethodImpl extends RMethodImpl implements RSingletonMethod {
  public RSingletonMethodImpl(@NotNull IElementType type) {
    super(type);
  }

  /**
   * Null when the definition has no RClassObject child.
   */
  @Nullable
  public RClassObject getClassObject() {
    return child(RClassObject.class);
  }
}
