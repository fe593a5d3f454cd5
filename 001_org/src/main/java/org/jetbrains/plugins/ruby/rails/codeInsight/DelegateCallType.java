/*
 * Builds symbols for Ruby delegate calls: each evaluated argument name becomes an instance method
 * of the enclosing class.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RAbstractCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * delegate :name, :to => :author defines the instance method name; the options define nothing.
 */
public class DelegateCallType extends RubyEvalCallType {
  public DelegateCallType(@NonNls String name) {
    super(name, true);
    // Hash arguments are skipped, so the options hash is never evaluated as a method name.
    withSkipHashArguments();
  }

  protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                         BuildContext buildContext, String evaluated) {
    // The symbol is attached to the call element, so it belongs to the class symbol that holds the
    // delegate call; for delegate :name it defines name.
    symbolTree.defineSymbol(classSymbol, evaluated, Type.INSTANCE_METHOD, abstractCall.getCallElement());
  }
}
