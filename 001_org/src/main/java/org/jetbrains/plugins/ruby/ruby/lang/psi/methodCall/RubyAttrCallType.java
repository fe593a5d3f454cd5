/*
 * Call type for attribute macros that defines class symbols from each evaluated argument. The
 * reader and writer flags are fixed in the constructor. The symbol kinds default to field reader
 * and field writer and can be swapped through the chained with... setters before the type is used.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * An attribute macro: each argument gets a reader "x", a writer "x=", or both.
 */
public class RubyAttrCallType extends RubyEvalCallType {
  private final boolean myReader;
  private final boolean myWriter;
  /**
   * The with... methods below return this, so they chain directly after the constructor.
   */
  private Type myReadAccessor = Type.FIELD_READER;
  private Type myWriteAccessor = Type.FIELD_WRITER;

  public RubyAttrCallType(final String name, final boolean reader, final boolean writer) {
    super(name, true);
    myReader = reader;
    myWriter = writer;
  }

  public RubyAttrCallType withReadAccessor(final Type readAccessor) {
    myReadAccessor = readAccessor;
    return this;
  }

  public RubyAttrCallType withWriteAccessor(final Type writeAccessor) {
    myWriteAccessor = writeAccessor;
    return this;
  }

  protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                         BuildContext buildContext, String evaluated) {
    if (myReader) {
      symbolTree.defineSymbol(classSymbol, evaluated, myReadAccessor, abstractCall.getCallElement());
    }
    if (myWriter) {
      // For an argument that evaluates to name, the writer is defined as name=, and it points at
      // the same call element as the reader.
      symbolTree.defineSymbol(classSymbol, evaluated + "=", myWriteAccessor, abstractCall.getCallElement());
    }
  }
}
