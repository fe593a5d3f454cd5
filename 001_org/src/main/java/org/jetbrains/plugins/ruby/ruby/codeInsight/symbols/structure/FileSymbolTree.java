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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The classes, modules and methods a Ruby file declares, by their full names; a class named as a
 * superclass counts as a class too.
 */
public class FileSymbolTree {
  private static final String SEPARATOR = "::";

  private final Map<String, RPsiElement> mySymbols = new HashMap<String, RPsiElement>();

  public FileSymbolTree(@NotNull RContainer file) {
    collect(file, "");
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

  private void collect(@NotNull RContainer container, @NotNull String prefix) {
    for (RPsiElement statement : container.getStatements()) {
      if (statement instanceof RMethod) {
        mySymbols.put(Type.METHOD + " " + prefix + ((RMethod)statement).getName(), statement);
      }
      else if (statement instanceof RContainer) {
        final String name = getDeclaredName(statement);
        if (name == null) {
          continue;
        }
        final String fullName = prefix + name.replaceFirst("^::", "");
        mySymbols.put((statement instanceof RClass ? Type.CLASS : Type.MODULE) + " " + fullName, statement);
        if (statement instanceof RClass && ((RClass)statement).getPsiSuperClass() != null) {
          final String superName = ((RClass)statement).getPsiSuperClass().getText().replaceAll("[\\s;]", "").replaceFirst("^::", "");
          if (!mySymbols.containsKey(Type.CLASS + " " + superName)) {
            mySymbols.put(Type.CLASS + " " + superName, ((RClass)statement).getPsiSuperClass());
          }
        }
        collect((RContainer)statement, fullName + SEPARATOR);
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
