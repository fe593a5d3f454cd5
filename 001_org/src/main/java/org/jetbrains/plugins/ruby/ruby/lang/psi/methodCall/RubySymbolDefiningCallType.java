/*
 * Class-body call type that defines one symbol per evaluated argument. Each symbol has the kind
 * fixed at construction, an instance method by default, and points at the call element. A call
 * such as foo :a, :b therefore defines a and b in the enclosing class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * A call type that defines a symbol of one kind (an instance method unless told otherwise) for each argument.
 */
public class RubySymbolDefiningCallType extends RubyEvalCallType {
  /**
   * Kind given to every symbol this call type defines.
   */
  private final Type myType;

  public RubySymbolDefiningCallType(final String name) {
    this(name, Type.INSTANCE_METHOD);
  }

  public RubySymbolDefiningCallType(final String name, final Type type) {
    super(name, true);
    myType = type;
  }

  protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                         BuildContext buildContext, String evaluated) {
    symbolTree.defineSymbol(classSymbol, evaluated, myType, abstractCall.getCallElement());
  }
}
