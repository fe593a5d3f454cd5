/*
 * Class-body call type that turns each evaluated argument into symbols. buildSymbols first
 * collects the argument values, then calls the buildSymbolsForArgument hook once per value, in
 * argument order. This class's hook does nothing, so subclasses supply the definitions.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * A call type whose symbols come from the values of the call's arguments (symbols and plain strings), one argument
 * at a time.
 */
public class RubyEvalCallType extends RubyCallType {
  public RubyEvalCallType(final String name, final boolean classBodyCall) {
    super(name, classBodyCall);
  }

  public void buildSymbols(@NotNull final FileSymbolTree symbolTree, @NotNull final Symbol classSymbol,
                           @NotNull final RAbstractCall abstractCall, @NotNull final BuildContext buildContext) {
    final List<String> evaluated;
    // With hash skipping on, key-value pairs are dropped instead of giving their keys. For foo :a,
    // :b => 1 only the value of :a is kept. Calls that are not RCall use the default evaluation
    // even when skipping is on.
    if (isSkipHashArguments() && abstractCall instanceof RCall) {
      evaluated = new ArrayList<String>();
      for (RPsiElement argument : ((RCall)abstractCall).getArguments()) {
        // Arguments that do not evaluate come back null and are skipped, so the hook never
        // receives null.
        final String value = argument instanceof RAssoc ? null : RCallArguments.evaluate(argument);
        if (value != null) {
          evaluated.add(value);
        }
      }
    }
    else {
      evaluated = abstractCall.getEvaluatedCallArguments();
    }
    for (String argument : evaluated) {
      buildSymbolsForArgument(symbolTree, classSymbol, abstractCall, buildContext, argument);
    }
  }

  protected void buildSymbolsForArgument(FileSymbolTree symbolTree, Symbol classSymbol, RAbstractCall abstractCall,
                                         BuildContext buildContext, String evaluated) {
  }
}
