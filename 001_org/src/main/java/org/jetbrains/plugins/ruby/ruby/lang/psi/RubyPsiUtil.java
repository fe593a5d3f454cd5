package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeHolder;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyPsiUtil {
  private RubyPsiUtil() {
  }

  /**
   * The element itself or its nearest parent that is a Ruby element.
   */
  @Nullable
  public static RPsiElement getCoveringRPsiElement(@Nullable final PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof RPsiElement)) {
      e = e.getParent();
    }
    return (RPsiElement)e;
  }

  /**
   * Whether a name calls a method: a name that is no local variable there, a method name after a
   * dot, or the command of a call with arguments.
   */
  public static boolean isExplicitCall(@NotNull final RPsiElement element) {
    if (element instanceof RIdentifierImpl && ((RIdentifierImpl)element).isCall()) {
      return true;
    }
    final PsiElement parent = element.getParent();
    return parent instanceof RCall && ((RCall)parent).getPsiCommand() == element;
  }

  /**
   * The nearest leaf at or before the element that is not white space, a line end or a comment.
   */
  @Nullable
  public static PsiElement getPrevSignificantLeaf(@Nullable final PsiElement element) {
    PsiElement leaf = element;
    while (leaf != null) {
      if (leaf.getFirstChild() == null && leaf.getTextRange().getLength() > 0 && !(leaf instanceof PsiWhiteSpace) &&
          !(leaf instanceof PsiComment) && leaf.getNode().getElementType() != RubyTokenTypes.tEOL) {
        return leaf;
      }
      while (leaf != null && leaf.getPrevSibling() == null) {
        leaf = leaf.getParent();
      }
      leaf = leaf == null ? null : PsiTreeUtil.getDeepestLast(leaf.getPrevSibling());
    }
    return null;
  }

  /**
   * The name of the method a call calls, or null when the command is no name.
   */
  @Nullable
  public static String getCommandName(@NotNull final RPossibleCall call) {
    PsiElement command = call instanceof RCall ? ((RCall)call).getPsiCommand() : call instanceof RBlockCall ? ((RBlockCall)call).getCall() : call;
    if (command instanceof RPossibleCall && command != call) {
      return getCommandName((RPossibleCall)command);
    }
    if (command != null && !(command instanceof RIdentifier) && !(command instanceof RConstant)) {
      // receiver.name: the name is the last child
      command = getCoveringRPsiElement(command.getLastChild());
    }
    return command instanceof RIdentifier || command instanceof RConstant ? command.getText() : null;
  }

  /**
   * The text of a string without its quotes, of a symbol without its colon (":name", "name:", :"name"); of any other
   * element as it stands.
   */
  @Nullable
  public static String getElementText(@Nullable final PsiElement element) {
    if (element == null) {
      return null;
    }
    String text = element.getText();
    final boolean symbol = element.getNode().getElementType() == RubyElementTypes.SYMBOL;
    if (symbol) {
      text = text.startsWith(":") ? text.substring(1) : text.endsWith(":") ? text.substring(0, text.length() - 1) : text;
    }
    if (symbol || element instanceof RStringLiteral) {
      text = text.replaceFirst("^%[qQ]?(.)(.*).$", "$2").replaceFirst("^([\"'])(.*)\\1$", "$2");
    }
    return text;
  }

  /**
   * The string of "text".freeze, which is that string; any other value as it is.
   */
  @Nullable
  public static RPsiElement unfreeze(@Nullable final RPsiElement value) {
    final PsiElement[] parts = value != null && value.getNode().getElementType() == RubyElementTypes.DOT_REFERENCE ? value.getChildren() : null;
    return parts != null && parts.length == 2 && parts[0] instanceof RStringLiteral && "freeze".equals(parts[1].getText())
           ? (RPsiElement)parts[0] : value;
  }

  /**
   * The loop that a break, next or redo leaves or repeats: none across a block or a scope.
   */
  @Nullable
  public static RLoopStatement getEnclosingLoop(@NotNull final PsiElement element) {
    for (PsiElement e = element.getParent(); e != null && !(e instanceof ScopeHolder) && !(e instanceof RCodeBlock); e = e.getParent()) {
      if (e instanceof RLoopStatement) {
        return (RLoopStatement)e;
      }
    }
    return null;
  }

  /**
   * The begin block that a retry in one of its rescue blocks starts again.
   */
  @Nullable
  public static RPsiElement getRetryContext(@NotNull final PsiElement element) {
    for (PsiElement e = element.getParent(); e != null && !(e instanceof ScopeHolder); e = e.getParent()) {
      if (e instanceof RRescueBlock) {
        return (RPsiElement)e.getParent();
      }
    }
    return null;
  }
}
