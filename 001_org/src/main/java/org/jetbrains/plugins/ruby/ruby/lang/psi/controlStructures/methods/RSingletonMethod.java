/*
 * A method defined on an object, whose receiver RClassObject may be null.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;

public interface RSingletonMethod extends RMethod {
  @Nullable
  RClassObject getClassObject();
}
