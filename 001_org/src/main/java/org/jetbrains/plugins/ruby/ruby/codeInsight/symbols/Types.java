package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

public class Types {
  /**
   * The kinds of the methods an attribute has.
   */
  public static final Type[] ATTR_METHODS = {Type.FIELD_READER, Type.FIELD_WRITER, Type.INSTANCE_METHOD};

  private Types() {
  }
}
