package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * A call that gives a symbol of the class a second name.
 */
public class RubyAliasCallType extends RubyCallType {
  public RubyAliasCallType(final String name) {
    super(name, true);
  }

  /**
   * Defines the new name with the kind of the old one among the kinds given (an instance method when the class
   * declares no such symbol itself).
   */
  protected void doProcessAlias(FileSymbolTree symbolTree, PsiElement callElement, Symbol classSymbol, String oldName, String newName,
                                Type[] types, BuildContext buildContext) {
    final Symbol old = classSymbol.findChild(oldName, types);
    symbolTree.defineSymbol(classSymbol, newName, old != null ? old.getType() : Type.INSTANCE_METHOD, callElement);
  }
}
