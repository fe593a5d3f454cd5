package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The classes, modules and methods a Ruby file declares, by their full names (a class named as a
 * superclass counts as a class too), and as a tree of symbols, where the calls in a class or module
 * body add the symbols that their registered call types define.
 */
public class FileSymbolTree {
  private static final String SEPARATOR = "::";

  private final Map<String, RPsiElement> mySymbols = new HashMap<String, RPsiElement>();
  private final Symbol myRoot;

  public FileSymbolTree(@NotNull RContainer file) {
    myRoot = new Symbol("", Type.MODULE, file);
    collect(file, "", myRoot, new BuildContext());
  }

  /**
   * The element declaring the symbol of that kind at that path (e.g. CLASS, "Test", "Unit",
   * "TestCase"), or null.
   */
  @Nullable
  public RPsiElement findSymbol(@NotNull Type type, @NotNull String... path) {
    final StringBuilder name = new StringBuilder();
    for (String part : path) {
      name.append(name.length() > 0 ? SEPARATOR : "").append(part);
    }
    return mySymbols.get(type + " " + name);
  }

  /**
   * The symbol of the file itself, holding its top-level symbols.
   */
  @NotNull
  public Symbol getRoot() {
    return myRoot;
  }

  @NotNull
  public Symbol defineSymbol(@NotNull Symbol parent, @NotNull String name, @NotNull Type type, @Nullable PsiElement element) {
    final Symbol symbol = new Symbol(name, type, element);
    parent.getChildren().add(symbol);
    return symbol;
  }

  private void collect(@NotNull RContainer container, @NotNull String prefix, @NotNull Symbol parent, @NotNull BuildContext context) {
    for (RPsiElement statement : container.getStatements()) {
      if (statement instanceof RMethod) {
        mySymbols.put(Type.INSTANCE_METHOD + " " + prefix + ((RMethod)statement).getName(), statement);
        defineSymbol(parent, ((RMethod)statement).getName(), Type.INSTANCE_METHOD, statement);
      }
      else if (statement instanceof RCall && parent != myRoot) {
        final RubyCallType callType = RubyCallTypeRegistry.getInstance().getCallType(((RCall)statement).getCommand());
        if (callType != null && callType.isClassBodyCall()) {
          callType.buildSymbols(this, parent, (RCall)statement, context);
        }
      }
      else if (statement instanceof RContainer) {
        final String name = getDeclaredName(statement);
        if (name == null) {
          continue;
        }
        final String fullName = prefix + name.replaceFirst("^::", "");
        final Type type = statement instanceof RClass ? Type.CLASS : Type.MODULE;
        mySymbols.put(type + " " + fullName, statement);
        if (statement instanceof RClass && ((RClass)statement).getPsiSuperClass() != null) {
          final String superName = ((RClass)statement).getPsiSuperClass().getText().replaceAll("[\\s;]", "").replaceFirst("^::", "");
          if (!mySymbols.containsKey(Type.CLASS + " " + superName)) {
            mySymbols.put(Type.CLASS + " " + superName, ((RClass)statement).getPsiSuperClass());
          }
        }
        collect((RContainer)statement, fullName + SEPARATOR, defineSymbol(parent, name, type, statement), context);
      }
    }
  }

  /**
   * The name a class or module is written with (e.g. "Test::Unit::TestCase"), or null.
   */
  @Nullable
  public static String getDeclaredName(@NotNull PsiElement container) {
    final PsiElement[] children = container.getChildren();
    if (children.length == 0 || !(children[0] instanceof RConstant || children[0].getNode().getElementType() == RubyElementTypes.COLON_REFERENCE)) {
      return null;
    }
    return children[0].getText().replaceAll("[\\s;]", "");
  }
}
