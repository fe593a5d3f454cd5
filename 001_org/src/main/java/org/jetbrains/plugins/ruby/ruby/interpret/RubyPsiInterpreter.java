package org.jetbrains.plugins.ruby.ruby.interpret;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.FileSymbolTree;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

/**
 * Follows the calls of Ruby code without running it. Calls on self go to the callable given for
 * self. A block of "Name.new do |x| ... end", where Name is registered, is interpreted with x
 * standing for a Name object: calls on x go to Name's callable. An interpreter for any receiver hands
 * calls on receivers it cannot follow to the callable for self too, as in configuration blocks
 * ("Rails::Initializer.run do |config| config.gem ... end").
 */
public class RubyPsiInterpreter {
  private static final String NEW = "new";

  private final Map<String, PsiCallable> myCallables = new HashMap<String, PsiCallable>();
  private final boolean myAnyReceiver;

  public RubyPsiInterpreter() {
    this(false);
  }

  public RubyPsiInterpreter(boolean anyReceiver) {
    myAnyReceiver = anyReceiver;
  }

  public void registerCallable(@NotNull PsiCallable callable, String... qualifiedNames) {
    for (String name : qualifiedNames) {
      myCallables.put(name, callable);
    }
  }

  public void interpret(@NotNull PsiElement scope, @Nullable PsiCallable selfCallable) {
    interpret(scope, selfCallable, Collections.<String, PsiCallable>emptyMap());
  }

  void interpret(PsiElement scope, @Nullable PsiCallable self, Map<String, PsiCallable> bindings) {
    for (PsiElement element : scope.getChildren()) {
      if (!visitCall(element, self, bindings)) {
        interpret(element, self, bindings);
      }
    }
  }

  /**
   * Hands each call from the file down to the scope (the scope included) to the callable registered
   * for its resolved name, else for its command; calls on self that no callable is registered for
   * go to the self callable.
   */
  public void interpretCallsTreePath(@NotNull RPsiElement scope, @Nullable FileSymbolTree fileSymbolTree, @Nullable PsiCallable selfCallable) {
    final List<RPossibleCall> path = new ArrayList<RPossibleCall>();
    for (PsiElement element = scope; element != null; element = element.getParent()) {
      if (element instanceof RPossibleCall && RubyPsiUtil.getCommandName((RPossibleCall)element) != null) {
        path.add(0, (RPossibleCall)element);
      }
    }
    for (RPossibleCall call : path) {
      PsiCallable callable = myCallables.get(getResolvedName(call));
      if (callable == null) {
        callable = myCallables.get(RubyPsiUtil.getCommandName(call));
      }
      visitCall(call, callable != null ? callable : selfCallable, Collections.<String, PsiCallable>emptyMap());
    }
  }

  /**
   * Whether the element lies in (or is) a call whose resolved name is one of the names.
   */
  public static boolean isInResolvableCallScope(@NotNull PsiElement element, @NotNull Set<String> names,
                                                @Nullable FileSymbolTree fileSymbolTree) {
    for (PsiElement scope = element; scope != null; scope = scope.getParent()) {
      if (scope instanceof RPossibleCall && names.contains(getResolvedName((RPossibleCall)scope))) {
        return true;
      }
    }
    return false;
  }

  /**
   * The nearest call around the element (or the element) whose command is one of the names; for
   * the call of a block call, the block call.
   */
  @Nullable
  public static RPossibleCall getSimpleCallScope(@NotNull PsiElement element, @NotNull Set<String> names,
                                                 @Nullable FileSymbolTree fileSymbolTree) {
    for (PsiElement scope = element; scope != null; scope = scope.getParent()) {
      if (scope instanceof RPossibleCall && names.contains(RubyPsiUtil.getCommandName((RPossibleCall)scope))) {
        final PsiElement parent = scope.getParent();
        return parent instanceof RBlockCall && ((RBlockCall)parent).getCall() == scope ? (RPossibleCall)parent : (RPossibleCall)scope;
      }
    }
    return null;
  }

  /**
   * A call's name as resolved here: a call on self in a class body is the written superclass's
   * method ("ActiveSupport::TestCase.test"); any other call is its command.
   */
  @Nullable
  private static String getResolvedName(@NotNull RPossibleCall call) {
    final String command = RubyPsiUtil.getCommandName(call);
    PsiElement parent = call.getParent();
    while (parent != null && !(parent instanceof RClass)) {
      parent = parent.getParent();
    }
    if (command == null || parent == null || ((RClass)parent).getPsiSuperClass() == null) {
      return command;
    }
    return ((RClass)parent).getPsiSuperClass().getText().replaceAll("[\\s;]", "").replaceFirst("^::", "") + "." + command;
  }

  // whether the element is a call; a call found is handed to the callable of its receiver
  private boolean visitCall(PsiElement element, @Nullable PsiCallable self, Map<String, PsiCallable> bindings) {
    final PsiElement call = element instanceof RBlockCall ? ((RBlockCall)element).getCall() : element;
    final RCodeBlock block = element instanceof RBlockCall ? ((RBlockCall)element).getBlock() : null;
    final RPsiElement command;
    List<RPsiElement> arguments = Collections.emptyList();
    if (call instanceof RCall) {
      command = ((RCall)call).getPsiCommand();
      arguments = ((RCall)call).getArguments();
    }
    else if (call instanceof RAssignmentExpression && isReference(((RAssignmentExpression)call).getObject())) {
      // obj.name = value
      command = ((RAssignmentExpression)call).getObject();
    }
    else if (isReference(call) || call instanceof RIdentifierImpl && ((RIdentifierImpl)call).isCall()) {
      command = (RPsiElement)call;
    }
    else {
      return false;
    }
    final PsiElement[] parts = isReference(command) ? command.getChildren() : new PsiElement[]{null, command};
    final PsiElement receiver = parts[0];
    final String name = parts[parts.length - 1].getText();
    final PsiCallable type = receiver != null ? myCallables.get(receiver.getText().replaceFirst("^::", "")) : null;
    if (type != null && NEW.equals(name) && block != null) {
      final RIdentifier variable = block.getBlockVariables() != null ? findIdentifier(block.getBlockVariables()) : null;
      final Map<String, PsiCallable> blockBindings = new HashMap<String, PsiCallable>(bindings);
      if (variable != null) {
        blockBindings.put(variable.getName(), type);
      }
      interpret(block.getCompoundStatement(), self, blockBindings);
      return true;
    }
    final PsiCallable bound = receiver instanceof RIdentifier ? bindings.get(receiver.getText()) : null;
    final PsiCallable callable = receiver == null ? self : bound != null ? bound : myAnyReceiver ? self : null;
    if (callable != null) {
      callable.processCall(new RCallArguments(this, command, name, arguments, block, bindings));
    }
    return true;
  }

  // receiver.name
  private static boolean isReference(@Nullable PsiElement element) {
    return element != null && element.getNode().getElementType() == RubyElementTypes.DOT_REFERENCE;
  }

  @Nullable
  private static RIdentifier findIdentifier(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      if (child instanceof RIdentifier) {
        return (RIdentifier)child;
      }
    }
    return null;
  }
}
