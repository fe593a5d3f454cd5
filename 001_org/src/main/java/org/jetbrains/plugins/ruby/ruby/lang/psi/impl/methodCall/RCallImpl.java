/*
 * Tree node for a method call. The command is the first child and the arguments are the
 * list-of-expressions child. getArguments flattens a hash written without braces into its
 * key-value pairs, and both getEvaluatedCallArguments and getReferences work from that flattened
 * list. Visitors reach the node through accept, which prefers the typed Ruby callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCallImpl extends RPsiElementBase implements RCall {
  /**
   * Command name that makes getReferences offer a reference to a gem.
   */
  @NonNls private static final String GEM = "gem";

  public RCallImpl(@NotNull IElementType type) {
    super(type);
  }

  public RPsiElement getPsiCommand() {
    return childAt(RPsiElement.class, 0);
  }

  public RListOfExpressions getCallArguments() {
    return child(RListOfExpressions.class);
  }

  @Nullable
  public String getCommand() {
    return RubyPsiUtil.getCommandName(this);
  }

  public List<RPsiElement> getArguments() {
    final List<RPsiElement> result = new ArrayList<RPsiElement>();
    // Precondition: the call has an argument list child, because getCallArguments is used here
    // without a null check.
    for (RPsiElement argument : getCallArguments().getElements()) {
      // A hash without a leading brace, as in foo :a => 1, is replaced by its key-value pairs, and
      // its other children are skipped. A braced {...} hash stays a single argument.
      if (argument instanceof RAssocList && !argument.getText().startsWith("{")) {
        for (PsiElement child : argument.getChildren()) {
          if (child instanceof RAssoc) {
            result.add((RAssoc)child);
          }
        }
      }
      else {
        result.add(argument);
      }
    }
    return result;
  }

  @NotNull
  public PsiElement getCallElement() {
    return this;
  }

  @NotNull
  public List<String> getEvaluatedCallArguments() {
    final List<String> result = new ArrayList<String>();
    for (RPsiElement argument : getArguments()) {
      // Key-value pairs give their key text, and every other argument goes through
      // RCallArguments.evaluate. Arguments that evaluate to null are left out, so the result can
      // be shorter than getArguments.
      final String value = argument instanceof RAssoc ? ((RAssoc)argument).getKeyText() : RCallArguments.evaluate(argument);
      if (value != null) {
        result.add(value);
      }
    }
    return result;
  }

  /**
   * A gem call refers to the gem it requires.
   */
  @NotNull
  public PsiReference[] getReferences() {
    // A gem command with no arguments gets no reference.
    return GEM.equals(getCommand()) && !getArguments().isEmpty() ? new PsiReference[]{new GemReference(this)} : PsiReference.EMPTY_ARRAY;
  }

  @Nullable
  public RubyCallType getCallType() {
    // Looks up only the built-in RubyCallTypes table, so raise and fail get a type and every other
    // command gives null.
    return RubyCallTypes.getCallType(RubyPsiUtil.getCommandName(this));
  }

  public boolean isCall() {
    // A call node is always a call, unlike identifiers and constants, which decide this for each
    // use.
    return true;
  }

  public String getPossibleCommand() {
    return getCommand();
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the typed visitRCall callback, and any other visitor falls back to the
    // base element's accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRCall(this);
    }
    else {
      super.accept(visitor);
    }
  }
}
