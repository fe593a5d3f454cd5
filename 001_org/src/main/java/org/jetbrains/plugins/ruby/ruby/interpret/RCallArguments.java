package org.jetbrains.plugins.ruby.ruby.interpret;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

/**
 * A call that RubyPsiInterpreter found: its command, arguments and block. For an attribute
 * assignment "obj.name = value" the call element is "obj.name" and the command "name".
 */
public class RCallArguments {
  private final RubyPsiInterpreter myInterpreter;
  private final RPsiElement myCallElement;
  private final String myCommand;
  private final List<RPsiElement> myArguments;
  private final RCodeBlock myBlock;
  private final Map<String, PsiCallable> myBindings;

  RCallArguments(RubyPsiInterpreter interpreter, RPsiElement callElement, String command, List<RPsiElement> arguments,
                 @Nullable RCodeBlock block, Map<String, PsiCallable> bindings) {
    myInterpreter = interpreter;
    myCallElement = callElement;
    myCommand = command;
    myArguments = arguments;
    myBlock = block;
    myBindings = bindings;
  }

  @NotNull
  public RPsiElement getCallElement() {
    return myCallElement;
  }

  @NotNull
  public String getCommand() {
    return myCommand;
  }

  @NotNull
  public List<RPsiElement> getArguments() {
    return myArguments;
  }

  public boolean hasBlock() {
    return myBlock != null;
  }

  /**
   * Interprets the calls in the call's block, with the callable receiving the calls on self.
   */
  public void interpretBlockWithGivenSelf(@NotNull PsiCallable callable) {
    if (myBlock != null) {
      myInterpreter.interpret(myBlock.getCompoundStatement(), callable, myBindings);
    }
  }

  /**
   * The value of a string literal argument without interpolation, or the name of a symbol; null for
   * any other argument.
   */
  @Nullable
  public String evaluateArgument(int index) {
    return index < myArguments.size() ? evaluate(myArguments.get(index)) : null;
  }

  /**
   * The value of a string literal without interpolation, or the name of a symbol; null for any
   * other element.
   */
  @Nullable
  public static String evaluate(@NotNull RPsiElement argument) {
    if (argument.getNode().getElementType() == RubyElementTypes.SYMBOL) {
      return RubyPsiUtil.getElementText(argument);
    }
    return argument instanceof RStringLiteral && !((RStringLiteral)argument).hasExpressionSubstitutions()
           ? TextUtil.removeQuoting(argument.getText()) : null;
  }

  /**
   * The value of a string literal argument without interpolation; null for any other argument.
   */
  @Nullable
  public String evaluateSimpleStringArgument(int index) {
    final RPsiElement argument = index < myArguments.size() ? myArguments.get(index) : null;
    return argument instanceof RStringLiteral ? evaluate(argument) : null;
  }
}
