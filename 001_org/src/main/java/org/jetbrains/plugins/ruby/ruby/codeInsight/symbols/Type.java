/*
 * Names a kind of symbol. Two instances with the same name are not equal, since equals is not
 * overridden, so new Type("CLASS") differs from Type.CLASS. toString gives the name, which
 * FileSymbolTree puts in keys such as "CLASS Foo".
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * A kind of symbol a Ruby file declares; plug-in parts define kinds of their own.
 */
public class Type {
  public static final Type CLASS = new Type("CLASS");
  public static final Type MODULE = new Type("MODULE");
  public static final Type INSTANCE_METHOD = new Type("INSTANCE_METHOD");
  public static final Type FIELD_READER = new Type("FIELD_READER");
  public static final Type FIELD_WRITER = new Type("FIELD_WRITER");
  public static final Type CLASS_FIELD_READER = new Type("CLASS_FIELD_READER");
  public static final Type CLASS_FIELD_WRITER = new Type("CLASS_FIELD_WRITER");

  private final String myName;

  public Type(@NonNls @NotNull final String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
}
