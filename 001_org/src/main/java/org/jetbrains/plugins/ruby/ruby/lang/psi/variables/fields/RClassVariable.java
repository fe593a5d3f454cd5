/*
 * Marker type for class variables, one kind of field.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

public interface RClassVariable extends RField {
}
