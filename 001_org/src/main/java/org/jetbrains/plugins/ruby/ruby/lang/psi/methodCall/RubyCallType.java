package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.BuildContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * What a call of a known method does. A call type made for class bodies (a macro such as has_many)
 * may define symbols in the class it is called in; this one defines none.
 */
public class RubyCallType {
  private final String myName;
  private final boolean myClassBodyCall;
  private Icon myIcon;
  private boolean mySkipHashArguments;

  public RubyCallType(final String name) {
    this(name, false);
  }

  public RubyCallType(final String name, final boolean classBodyCall) {
    myName = name;
    myClassBodyCall = classBodyCall;
  }

  public String getName() {
    return myName;
  }

  public boolean isClassBodyCall() {
    return myClassBodyCall;
  }

  /**
   * The icon of the symbols the calls define.
   */
  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  public RubyCallType withIcon(@Nullable final Icon icon) {
    myIcon = icon;
    return this;
  }

  /**
   * Arguments given as key-value pairs (":dependent => :destroy") are not evaluated.
   */
  public RubyCallType withSkipHashArguments() {
    mySkipHashArguments = true;
    return this;
  }

  public boolean isSkipHashArguments() {
    return mySkipHashArguments;
  }

  public void buildSymbols(@NotNull FileSymbolTree symbolTree, @NotNull Symbol classSymbol, @NotNull RAbstractCall abstractCall,
                           @NotNull BuildContext buildContext) {
  }

  public String toString() {
    return myName;
  }
}
