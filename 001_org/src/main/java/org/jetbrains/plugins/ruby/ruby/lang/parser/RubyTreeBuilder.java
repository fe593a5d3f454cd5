/*
 * build drives everything in one pass. First, parse turns jrubyparser's tree into Proto records
 * through convert and its helpers. Next, finish settles each Proto's range, children first, the
 * heredoc values are inserted, and clip and fit bound the ranges. Last, fill turns each Proto into
 * a PSI element through create and cuts the leftover text into leaves with RubyTokenScanner. All
 * offsets refer to myText, which can carry appended closers until build restores it; each parse
 * resets the heredoc lists that start and end read to correct offsets, and myElements ties protos
 * to elements so heredoc ids can be linked last.
 */
package org.jetbrains.plugins.ruby.ruby.lang.parser;

import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenScanner;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs.RHeredocValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RFileImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.heredocs.RHeredocIdImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jrubyparser.CompatVersion;
import org.jrubyparser.Parser;
import org.jrubyparser.ast.*;
import org.jrubyparser.parser.ParserConfiguration;

/**
 * Builds the Ruby syntax tree of a file from the tree that jrubyparser gives. Each jrubyparser node
 * becomes the node of its construct, with the parts the Ruby PSI classes look for (conditions,
 * compound statements, elsif, else, rescue and ensure blocks, call arguments, ...). Ranges come
 * from jrubyparser's offsets, widened to hold the children, trimmed of blanks and closed over
 * brackets, then fitted so that children lie inside their parents in text order. The text no child
 * covers becomes tokens. A file that does not parse is tokens only.
 */
public class RubyTreeBuilder implements RubyElementTypes {
  /**
   * Method names that become a BINARY_EXPRESSION when called on a receiver with one argument and
   * written between the operands; assignment also uses them to recognise "x += 1".
   */
  private static final Set<String> BINARY_OPERATORS = new HashSet<String>(Arrays.asList(
    "+", "-", "*", "/", "%", "**", "==", "!=", "<", ">", "<=", ">=", "<=>", "===", "=~", "!~", "<<", ">>", "&", "|", "^"));
  /**
   * Names of the unary operator methods; a call to one of them with no arguments becomes a node of
   * its own jrubyparser-derived type that holds only the receiver.
   */
  private static final Set<String> UNARY_OPERATORS = new HashSet<String>(Arrays.asList("-@", "+@", "!", "~"));
  /**
   * Static and filled lazily by otherType, so each jrubyparser node-type name maps to one
   * RubyElementType across all files; the builder compares types by identity.
   */
  private static final Map<String, RubyElementType> OTHER_TYPES = new HashMap<String, RubyElementType>();

  /**
   * The text every offset refers to. It is not final because build appends missing closers for a
   * retry and restores the real text before fit.
   */
  private String myText;
  /**
   * HEREDOC_VALUE protos collected by heredoc; they stay outside the tree until build finishes
   * them and inserts each one by its range.
   */
  private final List<Proto> myHeredocValues = new ArrayList<Proto>();
  // per heredoc: the end of its id, the end of its line and the length of its lines
  private final List<int[]> myHeredocShifts = new ArrayList<int[]>();
  /**
   * True only while heredoc converts a heredoc's own substitutions; shifted then applies no shift,
   * so offsets inside the heredoc's lines are used as they come.
   */
  private boolean myInHeredoc;
  /**
   * create fills this for every proto; after fill, build uses it to find the element of each
   * heredoc value.
   */
  private final Map<Proto, TreeElement> myElements = new HashMap<Proto, TreeElement>();

  /**
   * A node before it becomes a tree element. A range end below its start is not known yet.
   */
  private static class Proto {
    /**
     * Null only for the root made in build; fill checks for that before it asks for a leaf type.
     */
    final RubyElementType type;
    /**
     * Integer.MAX_VALUE with an end of -1 marks a range that is not known yet; finish then takes
     * it from the children or the anchor.
     */
    int start;
    int end;
    /**
     * Where finish puts a node whose range stays unknown: it becomes the empty range [anchor,
     * anchor), e.g. an empty argument list just after a call's opening parenthesis.
     */
    int anchor;
    final List<Proto> children = new ArrayList<Proto>();
    String name;
    /**
     * Set on identifiers that name a called method; create passes it on to RIdentifierImpl.
     */
    boolean call;
    /**
     * declaration sets this on the constant that a class, module or constant assignment defines;
     * create passes it on to RConstantImpl.
     */
    boolean declaration;
    /**
     * An exact range is already right: finish still finishes the children but does not widen, trim
     * or extend this range, though clip and fit can still narrow it.
     */
    boolean exact;
    /**
     * Set on a HEREDOC_ID to its HEREDOC_VALUE, which sits elsewhere in the tree; build links the
     * two elements after fill.
     */
    Proto heredocValue;

    Proto(RubyElementType type, int start, int end) {
      this.type = type;
      this.start = start;
      this.end = end;
      anchor = start;
    }
  }

  public RubyTreeBuilder(@NotNull CharSequence text) {
    myText = text.toString();
  }

  public void build(@NotNull RFileImpl file) {
    final String text = myText;
    // The root spans the whole text and is exact, so finish never trims blanks from its ends and
    // the file's leading and trailing white space stays in it.
    final Proto root = new Proto(null, 0, text.length());
    root.exact = true;
    Proto statements = parse(file);
    if (statements == null) {
      // brackets left open, as while typing: parsed with their closers appended
      myText = text + missingClosers(text);
      // Parses again only when closers were actually appended: "foo(1, [2" is retried as "foo(1,
      // [2])".
      statements = myText.equals(text) ? null : parse(file);
    }
    if (statements == null) {
      // a syntax error
      myText = text;
      // The file is then one empty compound statement at offset 0 with the rest of its text as
      // tokens, which is the shape RubyFormattingModelBuilder checks for.
      statements = compound(Collections.<Proto>emptyList(), 0);
    }
    root.children.add(statements);
    // Finished while the heredoc values are still outside the tree, so no node is widened over a
    // heredoc's lines by holding its value; finish also cuts ranges that run into them.
    finish(root);
    for (Proto value : myHeredocValues) {
      finish(value);
      // Each value goes into the deepest node whose range holds it.
      insert(root, value);
    }
    // Pulls ranges that reach into the appended closers back to the real length before the real
    // text comes back.
    clip(root, text.length());
    myText = text;
    // Runs after clipping, so children are clamped into the final parent ranges before any element
    // is made.
    fit(root);
    file.setRange(0, myText.length());
    fill(file, root);
    // Linking waits until fill has created every element.
    for (Map.Entry<Proto, TreeElement> entry : myElements.entrySet()) {
      if (entry.getKey().heredocValue != null) {
        ((RHeredocIdImpl)entry.getValue()).setHeredocValue((RHeredocValue)myElements.get(entry.getKey().heredocValue));
      }
    }
  }

  /**
   * Each attempt starts with empty heredoc lists, because offsets recorded for another text would
   * not apply. Any RuntimeException, from jrubyparser or from the conversion (including the
   * IllegalStateException from parameters), gives null, and build falls back.
   */
  @Nullable
  private Proto parse(RFileImpl file) {
    myHeredocValues.clear();
    myHeredocShifts.clear();
    try {
      // jrubyparser knows no squiggly heredoc: it reads <<~ as <<-, which spans the same text
      final Node node = new Parser().parse(file.getName(), new StringReader(myText.replace("<<~", "<<-")),
                                           new ParserConfiguration(0, CompatVersion.RUBY2_0));
      return compound(statements(node), 0);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  // the closers of the brackets that the text leaves open, strings and comments aside
  private static String missingClosers(String text) {
    // Keeps a stack of openers. Any closer pops the last opener whatever its kind, a "#" skips to
    // the line end, and a quote skips to its matching quote, with a backslash skipping the
    // character after it. Closers come out innermost first: the open stack "([" gives "])".
    final StringBuilder open = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      final char c = text.charAt(i);
      if (c == '#') {
        while (i < text.length() && text.charAt(i) != '\n') {
          i++;
        }
      }
      else if (c == '"' || c == '\'') {
        for (i++; i < text.length() && text.charAt(i) != c; i++) {
          i += text.charAt(i) == '\\' ? 1 : 0;
        }
      }
      else if ("([{".indexOf(c) >= 0) {
        open.append(c);
      }
      else if (")]}".indexOf(c) >= 0 && open.length() > 0) {
        open.setLength(open.length() - 1);
      }
    }
    final StringBuilder closers = new StringBuilder();
    for (int i = open.length() - 1; i >= 0; i--) {
      closers.append(")]}".charAt("([{".indexOf(open.charAt(i))));
    }
    return closers.toString();
  }

  // ranges that reach over appended closers end where the text ends
  private static void clip(Proto proto, int length) {
    // Only lowers offsets that lie past length, so a node that sits wholly in the appended closers
    // becomes empty at the end of the text.
    proto.start = Math.min(proto.start, length);
    proto.end = Math.min(proto.end, length);
    for (Proto child : proto.children) {
      clip(child, length);
    }
  }

  // ---------------------------------------------------------------- jrubyparser nodes to protos

  private static List<Node> flatten(@Nullable Node node) {
    // Unwraps jrubyparser's newline, root and block wrappers into a flat statement list in source
    // order and drops null and implicit nil nodes, so an empty body gives an empty list.
    final List<Node> result = new ArrayList<Node>();
    if (node instanceof NewlineNode) {
      result.addAll(flatten(((NewlineNode)node).getNextNode()));
    }
    else if (node instanceof RootNode) {
      result.addAll(flatten(((RootNode)node).getBodyNode()));
    }
    else if (node instanceof BlockNode) {
      for (Node child : node.childNodes()) {
        result.addAll(flatten(child));
      }
    }
    else if (node != null && !(node instanceof ImplicitNilNode)) {
      result.add(node);
    }
    return result;
  }

  private List<Proto> statements(@Nullable Node node) {
    return convert(flatten(node));
  }

  private List<Proto> convert(List<Node> nodes) {
    // Nodes that convert to null, such as implicit nils, leave no entry.
    final List<Proto> result = new ArrayList<Proto>();
    for (Node node : nodes) {
      final Proto proto = convert(node);
      if (proto != null) {
        result.add(proto);
      }
    }
    return result;
  }

  // the elements of a list that has no brackets of its own (arguments, when values, ...)
  private List<Node> elements(@Nullable Node node) {
    // Splices nested plain lists, splat concatenations and pushes into one list, so arguments come
    // out side by side in written order.
    if (isPlainList(node) || node instanceof ArgsCatNode || node instanceof ArgsPushNode) {
      final List<Node> result = new ArrayList<Node>();
      for (Node child : node.childNodes()) {
        result.addAll(elements(child));
      }
      return result;
    }
    if (node instanceof BlockPassNode) {
      // foo(a, &b): jrubyparser holds the arguments in the block passed
      final List<Node> result = elements(((BlockPassNode)node).getArgsNode());
      result.add(node);
      return result;
    }
    return flatten(node);
  }

  // a list of jrubyparser's own, not one written in brackets
  private boolean isPlainList(@Nullable Node node) {
    // Matches the exact ListNode class only, not its subclasses, and an ArrayNode only when its
    // text does not start with "[" or "%".
    return node != null && (node.getClass() == ListNode.class || node instanceof ArrayNode && !isLiteral(node));
  }

  private boolean isLiteral(Node node) {
    // Looks at the first non-blank character at the node's start: "[" or "%", as in "%w(a b)",
    // means the array was written as a literal.
    final int start = trimStart(start(node));
    return start < myText.length() && (myText.charAt(start) == '[' || myText.charAt(start) == '%');
  }

  /**
   * Maps one jrubyparser node to a Proto subtree by node type. Most branches give the structural
   * nodes they add an unknown range and leave finish to derive it from the children. Null and
   * implicit nil give null.
   */
  @Nullable
  private Proto convert(@Nullable Node node) {
    if (node == null) {
      return null;
    }
    switch (node.getNodeType()) {
      case NEWLINENODE:
        return convert(((NewlineNode)node).getNextNode());
      case IMPLICITNILNODE:
        return null;
      case LOCALVARNODE:
      case DVARNODE:
        // named finds the name in the text from the node's start, adding any sigil and checking
        // word boundaries.
        return named(IDENTIFIER, ((INameNode)node).getName(), start(node));
      case VCALLNODE: {
        final Proto identifier = named(IDENTIFIER, ((INameNode)node).getName(), start(node));
        identifier.call = true;
        if (RubyCallTypes.getCallType(((INameNode)node).getName()) != RubyCallTypes.RAISE_CALL) {
          return identifier;
        }
        // a bare raise: a raise call with no arguments
        final Proto arguments = proto(LIST_OF_EXPRESSIONS, null);
        arguments.anchor = identifier.end;
        return add(add(proto(CALL, node), identifier), arguments);
      }
      case INSTVARNODE:
        return named(INSTANCE_VARIABLE, ((INameNode)node).getName(), start(node));
      case CLASSVARNODE:
        return named(CLASS_VARIABLE, ((INameNode)node).getName(), start(node));
      case GLOBALVARNODE:
        return named(GLOBAL_VARIABLE, ((INameNode)node).getName(), start(node));
      case CONSTNODE:
        return named(CONSTANT, ((INameNode)node).getName(), start(node));
      case COLON2NODE: {
        if (node instanceof Colon2ImplicitNode) {
          return named(CONSTANT, ((INameNode)node).getName(), start(node));
        }
        final Node left = ((Colon2Node)node).getLeftNode();
        final Proto reference = proto(COLON_REFERENCE, node);
        add(reference, convert(left));
        // Searching from the end of the left side finds the right name in "Foo::Foo": the second
        // occurrence, not the first.
        add(reference, named(CONSTANT, ((Colon2Node)node).getName(), left == null ? start(node) : end(left)));
        return reference;
      }
      case COLON3NODE:
        return add(proto(COLON_REFERENCE, node), named(CONSTANT, ((Colon3Node)node).getName(), start(node)));
      case LOCALASGNNODE:
      case DASGNNODE:
        return assignment((AssignableNode)node, named(IDENTIFIER, ((INameNode)node).getName(), start(node)));
      case INSTASGNNODE:
        return assignment((AssignableNode)node, named(INSTANCE_VARIABLE, ((INameNode)node).getName(), start(node)));
      case CLASSVARASGNNODE:
      case CLASSVARDECLNODE:
        return assignment((AssignableNode)node, named(CLASS_VARIABLE, ((INameNode)node).getName(), start(node)));
      case GLOBALASGNNODE:
        return assignment((AssignableNode)node, named(GLOBAL_VARIABLE, ((INameNode)node).getName(), start(node)));
      case CONSTDECLNODE: {
        final Node constNode = ((ConstDeclNode)node).getConstNode();
        // When the node has no constant node, the name is searched for from the node's start.
        return assignment((AssignableNode)node, declaration(constNode != null ? convert(constNode)
                                                                                : named(CONSTANT, ((ConstDeclNode)node).getName(), start(node))));
      }
      case MULTIPLEASGNNODE: {
        final MultipleAsgnNode assignment = (MultipleAsgnNode)node;
        // The targets before the splat, the splat, then the targets after it, in written order;
        // with several values the right side becomes a list.
        final Proto targets = proto(LIST_OF_EXPRESSIONS, null);
        addAll(targets, convert(elements(assignment.getPre())));
        add(targets, convert(assignment.getRest()));
        addAll(targets, convert(elements(assignment.getPost())));
        final Proto result = add(proto(ASSIGNMENT_EXPRESSION, node), targets);
        return add(result, list(assignment.getValueNode()));
      }
      case OPASGNORNODE:
      case OPASGNANDNODE: {
        final BinaryOperatorBaseNode operation = (BinaryOperatorBaseNode)node;
        final Proto result = add(proto(SELF_ASSIGNMENT_EXPRESSION, node), convert(operation.getFirst()));
        final Node second = operation.getSecond();
        // jrubyparser holds the right side of "a ||= 1" as an assignment to a; only its value goes
        // in, giving SELF_ASSIGNMENT_EXPRESSION(a, 1).
        return add(result, convert(second instanceof AssignableNode ? ((AssignableNode)second).getValueNode() : second));
      }
      case OPASGNNODE: {
        final OpAsgnNode operation = (OpAsgnNode)node;
        // "a.b += 1" becomes SELF_ASSIGNMENT_EXPRESSION(DOT_REFERENCE(a, b), 1).
        final Proto result = add(proto(SELF_ASSIGNMENT_EXPRESSION, node), reference(operation.getReceiverNode(), operation.getVariableName()));
        return add(result, convert(operation.getValueNode()));
      }
      case OPELEMENTASGNNODE: {
        final OpElementAsgnNode operation = (OpElementAsgnNode)node;
        // "a[i] += 1": the receiver and indices go in an ARRAY_REFERENCE, then the value follows.
        final Proto index = add(proto(ARRAY_REFERENCE, null), convert(operation.getReceiverNode()));
        addAll(index, convert(elements(operation.getArgsNode())));
        return add(add(proto(SELF_ASSIGNMENT_EXPRESSION, node), index), convert(operation.getValueNode()));
      }
      case ATTRASSIGNNODE: {
        final AttrAssignNode assignment = (AttrAssignNode)node;
        final List<Node> args = elements(assignment.getArgsNode());
        // The assigned value is the last argument, so it is taken off the list. "a[i] = v" keeps i
        // as the index, and for "a.b = v" the "=" is dropped from the name "b=" so that b is found
        // in the text.
        final Node value = args.isEmpty() ? null : args.remove(args.size() - 1);
        final Proto target;
        if ("[]=".equals(assignment.getName())) {
          target = add(proto(ARRAY_REFERENCE, null), convert(assignment.getReceiverNode()));
          addAll(target, convert(args));
        }
        else {
          final String name = assignment.getName();
          target = reference(assignment.getReceiverNode(), name.endsWith("=") ? name.substring(0, name.length() - 1) : name);
        }
        return add(add(proto(ASSIGNMENT_EXPRESSION, node), target), convert(value));
      }
      case ANDNODE:
      case ORNODE: {
        final BinaryOperatorBaseNode operation = (BinaryOperatorBaseNode)node;
        return add(add(proto(BOOL_BINARY_EXPRESSION, node), convert(operation.getFirst())), convert(operation.getSecond()));
      }
      case CALLNODE:
        return call((CallNode)node);
      case FCALLNODE: {
        final FCallNode call = (FCallNode)node;
        if ("[]".equals(call.getName())) {
          // self[index]
          return addAll(proto(ARRAY_REFERENCE, node), convert(elements(call.getArgsNode())));
        }
        // The command's range is the first whole-word place of its name at or after the node's
        // start.
        final Proto command = named(IDENTIFIER, call.getName(), start(node));
        command.call = true;
        return call(node, command, elements(call.getArgsNode()), call.getIterNode());
      }
      case ITERNODE:
        return codeBlock((IterNode)node);
      case LAMBDANODE: {
        final LambdaNode lambda = (LambdaNode)node;
        // jrubyparser's start need not cover the arrow, so the start moves back to the last "->"
        // at or before it; when there is none, the start stays.
        final int arrow = myText.lastIndexOf("->", start(node));
        final Proto result = proto(LAMBDA, node);
        result.start = arrow >= 0 ? arrow : result.start;
        add(result, argumentList(lambda.getArgs()));
        // An empty body sits at the lambda's end.
        return add(result, compound(statements(lambda.getBodyNode()), end(node)));
      }
      case IFNODE:
        return ifNode((IfNode)node);
      case WHILENODE:
        return loop(node, ((WhileNode)node).getConditionNode(), ((WhileNode)node).getBodyNode(), WHILE_STATEMENT, WHILE_MOD_STATEMENT);
      case UNTILNODE:
        return loop(node, ((UntilNode)node).getConditionNode(), ((UntilNode)node).getBodyNode(), UNTIL_STATEMENT, UNTIL_MOD_STATEMENT);
      case FORNODE: {
        final ForNode forNode = (ForNode)node;
        final Proto result = add(proto(FOR_STATEMENT, node), single(forNode.getVarNode()));
        add(result, convert(forNode.getIterNode()));
        // The body is anchored after the iterated expression, so an empty body sits there.
        return add(result, compound(statements(forNode.getBodyNode()), end(forNode.getIterNode())));
      }
      case CASENODE:
        return caseNode((CaseNode)node);
      case BEGINNODE:
        // An empty begin body sits right after the word "begin".
        return body(proto(BODY_STATEMENT, node), ((BeginNode)node).getBodyNode(), start(node) + "begin".length());
      case RESCUENODE: {
        // as an expression: a rescue modifier
        final RescueNode rescue = (RescueNode)node;
        final Proto result = add(proto(RESCUE_MOD_STATEMENT, node), single(rescue.getBody()));
        return add(result, rescue.getRescueNode() == null ? null : single(rescue.getRescueNode().getBodyNode()));
      }
      case ENSURENODE:
        // A bare ensure node gets a BODY_STATEMENT of its own, which body then fills.
        return body(proto(BODY_STATEMENT, null), node, start(node));
      case RETURNNODE:
        // Several returned values become sibling children.
        return addAll(proto(RETURN_STATEMENT, node), convert(elements(((ReturnNode)node).getValueNode())));
      case BREAKNODE:
        return add(proto(BREAK_STATEMENT, node), convert(((BreakNode)node).getValueNode()));
      case NEXTNODE:
        return add(proto(NEXT_STATEMENT, node), convert(((NextNode)node).getValueNode()));
      case REDONODE:
        return proto(REDO_STATEMENT, node);
      case RETRYNODE:
        return proto(RETRY_STATEMENT, node);
      case DEFNNODE:
      case DEFSNODE: {
        final MethodDefNode method = (MethodDefNode)node;
        final Proto result = proto(node instanceof DefsNode ? SINGLETON_METHOD : METHOD, node);
        result.name = method.getName();
        if (node instanceof DefsNode) {
          // The receiver of "def self.foo" or "def obj.foo", wrapped in CLASS_OBJECT.
          add(result, add(proto(CLASS_OBJECT, null), convert(((DefsNode)node).getReceiverNode())));
        }
        final Proto arguments = argumentList(method.getArgsNode());
        add(result, arguments);
        final int nameEnd = start(method.getNameNode()) + method.getName().length();
        // The body is anchored after the name or the parameter list, whichever ends later, so an
        // empty body lies right after the method's header.
        return body(result, method.getBodyNode(), Math.max(nameEnd, method.getArgsNode() == null ? 0 : end(method.getArgsNode())));
      }
      case CLASSNODE: {
        final ClassNode classNode = (ClassNode)node;
        // The last constant of the class path is marked as declared; the superclass goes in
        // SUPER_CLASS.
        final Proto result = add(proto(CLASS, node), declaration(convert(classNode.getCPath())));
        if (classNode.getSuperNode() != null) {
          add(result, add(proto(SUPER_CLASS, null), convert(classNode.getSuperNode())));
        }
        // An empty body sits after the superclass if there is one, or else after the class path.
        return body(result, classNode.getBodyNode(), end(classNode.getSuperNode() != null ? classNode.getSuperNode() : classNode.getCPath()));
      }
      case SCLASSNODE: {
        final SClassNode classNode = (SClassNode)node;
        // "class << obj": the object goes in CLASS_OBJECT and the body is anchored after it.
        final Proto result = add(proto(OBJECT_CLASS, node), add(proto(CLASS_OBJECT, null), convert(classNode.getReceiverNode())));
        return body(result, classNode.getBodyNode(), end(classNode.getReceiverNode()));
      }
      case MODULENODE: {
        final ModuleNode module = (ModuleNode)node;
        final Proto result = add(proto(MODULE, node), declaration(convert(module.getCPath())));
        return body(result, module.getBodyNode(), end(module.getCPath()));
      }
      case STRNODE:
      case XSTRNODE:
        // A string written as "<<" directly followed by an id becomes a heredoc id plus a separate
        // value.
        return isHeredoc(node) ? heredoc(node) : proto(STRING_LITERAL, node);
      case DSTRNODE:
      case DXSTRNODE: {
        if (isHeredoc(node)) {
          return heredoc(node);
        }
        final Proto literal = substitutions(proto(STRING_LITERAL, node), node);
        for (Node child : node.childNodes()) {
          // "a" "b#{c}": jrubyparser's range of adjacent literals can miss the first ones, or run backwards
          literal.start = end(child) <= start(node) ? Math.min(literal.start, start(child)) : literal.start;
          literal.end = end(node) < start(node) ? Math.max(literal.end, end(child) + (myText.startsWith("\"", end(child)) ? 1 : 0)) : literal.end;
        }
        return literal;
      }
      case REGEXPNODE:
        return regexp(node);
      case DREGEXPNODE:
        return substitutions(regexp(node), node);
      case SYMBOLNODE:
        return proto(SYMBOL, node);
      case DSYMBOLNODE: {
        final Proto symbol = substitutions(proto(SYMBOL, node), node);
        final Proto first = symbol.children.isEmpty() ? null : symbol.children.get(0);
        // :"...": jrubyparser starts a first substitution at the quote, else it ends the symbol before the closing quote
        if (myText.startsWith(":\"", symbol.start) && first != null && first.start == symbol.start + 1) {
          first.start++;
          first.end--;
        }
        else if (myText.startsWith(":\"", symbol.start) && myText.startsWith("\"", symbol.end)) {
          symbol.end++;
        }
        return symbol;
      }
      case FIXNUMNODE:
      case FLOATNODE:
      case BIGNUMNODE:
        return proto(NUMERIC_LITERAL, node);
      case SPLATNODE:
        // *value: jrubyparser's range of a lone splat argument takes in the parentheses
        return add(proto(otherType(node), null), convert(((SplatNode)node).getValue()));
      case BLOCKPASSNODE:
        // &block: the block after its ampersand
        return add(proto(otherType(node), null), convert(((BlockPassNode)node).getBodyNode()));
      case EVSTRNODE:
        return addAll(proto(EXPR_SUBTITUTION, node), statements(((EvStrNode)node).getBody()));
      case ARRAYNODE:
        if (!isLiteral(node)) {
          return list(node);
        }
        // [elements]: the elements are a list inside the brackets
        final List<Proto> elements = convert(node.childNodes());
        // An array literal with no elements gets no list child.
        return add(proto(ARRAY, node), elements.isEmpty() ? null : addAll(proto(LIST_OF_EXPRESSIONS, null), elements));
      case ZARRAYNODE:
        return proto(ARRAY, node);
      case HASHNODE: {
        final Proto result = proto(ASSOC_LIST, node);
        final ListNode pairs = ((HashNode)node).getListNode();
        // jrubyparser's list alternates keys and values: entry i is a key and entry i + 1 its
        // value.
        for (int i = 0; pairs != null && i + 1 < pairs.size(); i += 2) {
          // **value: the value with no key after it
          add(result, pairs.get(i + 1) == null ? convert(pairs.get(i))
                                               : add(add(proto(ASSOC, null), convert(pairs.get(i))), convert(pairs.get(i + 1))));
        }
        return result;
      }
      default: {
        // Any other node keeps jrubyparser's shape: a node typed by otherType with all its
        // children in order, nested plain lists flattened.
        final Proto result = proto(otherType(node), node);
        for (Node child : node.childNodes()) {
          addAll(result, convert(elements(child)));
        }
        return result;
      }
    }
  }

  private static RubyElementType otherType(Node node) {
    // Removes every "NODE" from the enum name, so "SUPERNODE" gives "SUPER", then reuses or caches
    // the type for that name.
    final String name = node.getNodeType().name().replace("NODE", "");
    RubyElementType type = OTHER_TYPES.get(name);
    if (type == null) {
      type = new RubyElementType(name, RPsiElementBase.class);
      OTHER_TYPES.put(name, type);
    }
    return type;
  }

  // target = value; "x += 1" comes as x = x + 1 and becomes an operator assignment
  private Proto assignment(AssignableNode node, Proto target) {
    // A missing or implicit-nil value leaves the target on its own, as for the targets of a
    // multiple assignment.
    final Node value = node.getValueNode();
    if (value == null || value instanceof ImplicitNilNode) {
      return target;
    }
    if (value instanceof CallNode) {
      final CallNode call = (CallNode)value;
      final List<Node> args = elements(call.getArgsNode());
      // "x += 1" is recognised from the text. The call's receiver starts where the target starts,
      // it has one argument, and right after the target, with spaces and tabs skipped, the text
      // reads the operator and "=": "+=" at offset 2, giving SELF_ASSIGNMENT_EXPRESSION(x, 1). "x
      // = x + 1" fails the check and stays an assignment.
      if (call.getReceiverNode() != null && start(call.getReceiverNode()) == target.start && args.size() == 1 &&
          BINARY_OPERATORS.contains(call.getName()) && myText.startsWith(call.getName() + "=", skipBlanks(target.end))) {
        return add(add(proto(SELF_ASSIGNMENT_EXPRESSION, node), target), convert(args.get(0)));
      }
    }
    return add(add(proto(ASSIGNMENT_EXPRESSION, node), target), convert(value));
  }

  /**
   * For a path such as "A::B" only the last constant, B, is marked.
   */
  private static Proto declaration(@Nullable Proto name) {
    if (name != null) {
      final Proto constant = name.type == COLON_REFERENCE ? name.children.get(name.children.size() - 1) : name;
      constant.declaration = true;
    }
    return name;
  }

  // receiver.name
  private Proto reference(@Nullable Node receiver, String name) {
    // The name is searched for from where the receiver ends on its line, so a receiver that ends
    // with a heredoc still finds the name on that line.
    final Proto result = add(proto(DOT_REFERENCE, null), convert(receiver));
    // dot is the first position after the receiver that is not a space or tab; for "f.(1)" it is
    // 1, and the identifier becomes the empty range [2, 2) after the dot.
    final int dot = receiver == null ? 0 : skipBlanks(endOnLine(receiver));
    // receiver.(args) calls call, with no name written
    final Proto identifier = "call".equals(name) && myText.startsWith(".(", dot) ? new Proto(IDENTIFIER, dot + 1, dot + 1)
                                                                                 : named(IDENTIFIER, name, receiver == null ? 0 : endOnLine(receiver));
    identifier.call = true;
    return add(result, identifier);
  }

  /**
   * Picks the shape of a call: an infix operator, a unary operator, an index, or a general call
   * whose command is a DOT_REFERENCE.
   */
  private Proto call(CallNode node) {
    final String name = node.getName();
    final Node receiver = node.getReceiverNode();
    final List<Node> args = elements(node.getArgsNode());
    // "a + b" passes: no block, one argument, no parentheses, and "+" is the first text after a
    // apart from spaces and tabs; "a.+(b)" has parentheses and stays a call.
    if (node.getIterNode() == null && receiver != null && args.size() == 1 && BINARY_OPERATORS.contains(name) && !node.hasParens() &&
        myText.startsWith(name, skipBlanks(endOnLine(receiver)))) {
      return add(add(proto(BINARY_EXPRESSION, node), convert(receiver)), convert(args.get(0)));
    }
    if (UNARY_OPERATORS.contains(name) && args.isEmpty()) {
      // "-x" comes as a call to "-@" with no arguments.
      return add(proto(otherType(node), node), convert(receiver));
    }
    if ("[]".equals(name) && node.getIterNode() == null) {
      // "a[i]" with no block: the receiver, then the indices.
      return addAll(add(proto(ARRAY_REFERENCE, node), convert(receiver)), convert(args));
    }
    return call(node, reference(receiver, name), args, node.getIterNode());
  }

  // a command with arguments in a list, and a block
  private Proto call(Node node, Proto command, List<Node> args, @Nullable Node iter) {
    // The arguments start where the name ends; for a DOT_REFERENCE that is the end of its last
    // child, the identifier.
    final int commandEnd = command.type == DOT_REFERENCE ? command.children.get(command.children.size() - 1).end : command.end;
    final boolean parens = commandEnd < myText.length() && myText.charAt(commandEnd) == '(';
    Proto call = command;
    if (!args.isEmpty() || parens) {
      // With a block, the CALL's range comes only from its command and arguments, and the block
      // becomes its sibling inside the block call.
      call = proto(CALL, iter == null ? node : null);
      add(call, command);
      // the parentheses are the call's
      final Proto arguments = proto(LIST_OF_EXPRESSIONS, null);
      // Anchoring just inside "(" puts the empty list of "foo()" between the parentheses; finish's
      // bracket count then extends the CALL over the ")".
      arguments.anchor = parens ? commandEnd + 1 : commandEnd;
      add(call, addAll(arguments, convert(args)));
    }
    if (iter == null) {
      return call;
    }
    final Proto block = convert(iter);
    // The keyword at the block's start decides: "do" gives DO_BLOCK_CALL, and a brace gives
    // BLOCK_CALL.
    final Proto result = proto(myText.startsWith("do", start(iter)) ? DO_BLOCK_CALL : BLOCK_CALL, null);
    return add(add(result, call), block);
  }

  private Proto codeBlock(IterNode node) {
    final Proto result = proto(CODE_BLOCK, node);
    // The body starts after "do" or "{".
    int bodyStart = start(node) + (myText.startsWith("do", start(node)) ? 2 : 1);
    final Node var = node.getVarNode();
    // the pipes, if any, come first in the block
    final int open = bodyStart < myText.length() && myText.charAt(trimStart(bodyStart)) == '|' ? trimStart(bodyStart) : -1;
    final int close = open < 0 ? -1 : myText.indexOf('|', open + 1);
    // Block variables are taken only when the closing pipe comes before the body, so a "|" inside
    // the body is not mistaken for one.
    if (var != null && close > 0 && (node.getBodyNode() == null || close < start(node.getBodyNode()))) {
      // |parameters; block-local variables|
      final int semicolon = myText.indexOf(';', open);
      // For "{ |a, b; c| }" the variables run from after the first pipe to the semicolon, and the
      // block-locals from the semicolon to the closing pipe.
      final int localsStart = semicolon > open && semicolon < close ? semicolon : close;
      final Proto variables = new Proto(BLOCK_VARIABLES, open + 1, localsStart);
      variables.exact = true;
      add(result, addAll(variables, parameters(var)));
      if (localsStart < close) {
        final Proto locals = new Proto(BLOCK_LOCAL_VARIABLES, localsStart, close);
        locals.exact = true;
        int from = localsStart + 1;
        // Each local name is searched for after the previous one, so repeated names land in
        // written order.
        for (String name : myText.substring(localsStart + 1, close).split(",")) {
          final Proto local = named(IDENTIFIER, name.trim(), from);
          from = local.end;
          add(locals, local);
        }
        add(result, locals);
      }
      bodyStart = close + 1;
    }
    return add(result, compound(statements(node.getBodyNode()), bodyStart));
  }

  @Nullable
  private Proto argumentList(@Nullable ArgsNode node) {
    // No parameters gives no ARGUMENT_LIST node at all, rather than an empty one.
    final List<Proto> parameters = node == null ? Collections.<Proto>emptyList() : parameters(node);
    // the parentheses are the method's or the lambda's
    return parameters.isEmpty() ? null : addAll(proto(ARGUMENT_LIST, null), parameters);
  }

  private List<Proto> parameters(Node node) {
    final List<Proto> result = new ArrayList<Proto>();
    // Collects parameters depth-first in child order: named parameters become identifiers,
    // optional and keyword parameters become their assignments, and any other child is searched
    // recursively.
    final List<Node> children = new ArrayList<Node>(node.childNodes());
    if (node instanceof ArgsNode) {
      try {
        // name: default, which jrubyparser keeps off the children, in a field with no accessor
        final Field keywords = ArgsNode.class.getDeclaredField("keywords");
        keywords.setAccessible(true);
        children.addAll(elements((Node)keywords.get(node)));
      }
      catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    for (Node child : children) {
      // a lone * has an empty name
      if ((child instanceof ArgumentNode || child instanceof BlockArgNode) && ((INameNode)child).getName() != null &&
          ((INameNode)child).getName().length() > 0) {
        result.add(named(IDENTIFIER, ((INameNode)child).getName(), start(child)));
      }
      else if (child instanceof AssignableNode || child instanceof KeywordArgNode) {
        result.add(convert(child instanceof KeywordArgNode ? ((KeywordArgNode)child).getAssignable() : child));
      }
      else {
        result.addAll(parameters(child));
      }
    }
    return result;
  }

  private Proto ifNode(IfNode node) {
    final Node condition = node.getCondition();
    // The word at the node's first non-blank character sorts the forms: "if", "unless", or
    // otherwise a modifier or a ternary.
    final String keyword = wordAt(trimStart(start(node)));
    if ("if".equals(keyword)) {
      final Proto result = add(proto(IF_STATEMENT, node), condition(condition));
      add(result, compound(statements(node.getThenBody()), end(condition)));
      Node elseBody = node.getElseBody();
      // An else branch that is itself an if node written with "elsif" becomes an ELSIF_BLOCK of
      // the same statement, and the chain continues through that node's else branch.
      while (elseBody instanceof IfNode && "elsif".equals(wordAt(trimStart(start(elseBody))))) {
        final IfNode elsif = (IfNode)elseBody;
        final Proto block = add(proto(ELSIF_BLOCK, elsif), condition(elsif.getCondition()));
        add(result, add(block, compound(statements(elsif.getThenBody()), end(elsif.getCondition()))));
        elseBody = elsif.getElseBody();
      }
      return add(result, elseBlock(elseBody));
    }
    if ("unless".equals(keyword)) {
      final Proto result = add(proto(UNLESS_STATEMENT, node), condition(condition));
      // For unless, the statements run when the condition is false come from jrubyparser's else
      // branch, and its then branch becomes the else block.
      add(result, compound(statements(node.getElseBody()), end(condition)));
      return add(result, elseBlock(node.getThenBody()));
    }
    final Node body = node.getThenBody() != null ? node.getThenBody() : node.getElseBody();
    // A body written before its condition means a modifier: "x if y" has x at 0 and y at 5, giving
    // IF_MOD_STATEMENT(x, CONDITION(y)); which branch is set tells if from unless.
    if (body != null && start(body) < start(condition)) {
      final Proto result = proto(node.getThenBody() != null ? IF_MOD_STATEMENT : UNLESS_MOD_STATEMENT, node);
      return add(add(result, single(body)), condition(condition));
    }
    // Otherwise "c ? a : b": the condition, then the then-value and the else-value.
    final Proto result = add(proto(TERNARY_EXPRESSION, node), condition(condition));
    return add(add(result, single(node.getThenBody())), single(node.getElseBody()));
  }

  private Proto loop(Node node, Node condition, @Nullable Node body, RubyElementType statement, RubyElementType modifier) {
    // A body written before its condition means "x while c" or "begin ... end while c".
    if (body != null && start(body) < start(condition)) {
      Proto loopBody = single(body);
      // begin ... end while condition: jrubyparser keeps only the statements
      int begin = start(body);
      // Walks back over blanks and semicolons from the first statement, looking for "begin". For
      // "begin\n x\nend while c", x is at 7, the walk stops at 5, "begin" is at 0, and the
      // BODY_STATEMENT spans 0 to 12, the end of the first "end" after x.
      while (begin > 0 && (isBlank(myText.charAt(begin - 1)) || myText.charAt(begin - 1) == ';')) {
        begin--;
      }
      if (begin >= "begin".length() && isWordAt(begin - "begin".length(), "begin")) {
        final int end = myText.indexOf("end", end(body));
        loopBody = add(new Proto(BODY_STATEMENT, begin - "begin".length(), end < 0 ? end(body) : end + "end".length()),
                       compound(statements(body), begin));
      }
      return add(add(proto(modifier, node), loopBody), condition(condition));
    }
    final Proto result = add(proto(statement, node), condition(condition));
    // The body is anchored after the condition.
    return add(result, compound(statements(body), end(condition)));
  }

  private Proto caseNode(CaseNode node) {
    // The subject of "case x" comes first, then one WHEN_CASE per when, each with its values in a
    // list and its body anchored after them.
    final Proto result = add(proto(CASE_STATEMENT, node), convert(node.getCaseNode()));
    Node elseBody = node.getElseNode();
    final List<Node> cases = node.getCases() == null ? Collections.<Node>emptyList() : node.getCases().childNodes();
    for (Node child : cases) {
      if (child instanceof WhenNode) {
        final WhenNode when = (WhenNode)child;
        final Proto block = add(proto(WHEN_CASE, when), addAll(proto(LIST_OF_EXPRESSIONS, null), convert(elements(when.getExpressionNode()))));
        add(result, add(block, compound(statements(when.getBodyNode()), end(when.getExpressionNode()))));
        // When there is no else node of its own, a next case that is not a when node serves as the
        // else body.
        if (elseBody == null && when.getNextCase() != null && !(when.getNextCase() instanceof WhenNode)) {
          elseBody = when.getNextCase();
        }
      }
    }
    return add(result, elseBlock(elseBody));
  }

  // a body, with rescue, else and ensure blocks if it has them
  private Proto body(Proto owner, @Nullable Node body, int anchor) {
    // Takes the body apart only when it flattens to a single ensure node, rescue node, or rescue
    // inside an ensure; anything else goes in as a plain compound statement.
    Node node = only(flatten(body));
    final EnsureNode ensure = node instanceof EnsureNode ? (EnsureNode)node : null;
    final Node inner = ensure != null ? ensure.getBodyNode() : body;
    if (ensure != null) {
      node = only(flatten(inner));
    }
    final RescueNode rescue = node instanceof RescueNode ? (RescueNode)node : null;
    if (ensure == null && rescue == null) {
      return add(owner, compound(statements(body), anchor));
    }
    // A begin block is already a BODY_STATEMENT and takes the parts itself; a method, class or
    // module gets a BODY_STATEMENT child that holds them.
    final Proto result = owner.type == BODY_STATEMENT ? owner : proto(BODY_STATEMENT, null);
    // The main statements come first, then each rescue clause in order, the else block and the
    // ensure block.
    add(result, compound(statements(rescue != null ? rescue.getBody() : inner), anchor));
    if (rescue != null) {
      for (RescueBodyNode block = rescue.getRescueNode(); block != null; block = block.getOptRescueNode()) {
        add(result, rescueBlock(block));
      }
      add(result, elseBlock(rescue.getElseNode()));
    }
    if (ensure != null && ensure.getEnsureNode() != null) {
      // The ensure block starts at the last whole-word "ensure" before its statements and spans
      // the keyword; its statements are anchored after it.
      final int keyword = keywordBefore("ensure", start(ensure.getEnsureNode()));
      final Proto block = new Proto(ENSURE_BLOCK, keyword, keyword + "ensure".length());
      add(result, add(block, compound(statements(ensure.getEnsureNode()), block.end)));
    }
    return result == owner ? owner : add(owner, result);
  }

  @Nullable
  private static Node only(List<Node> nodes) {
    return nodes.size() == 1 ? nodes.get(0) : null;
  }

  private Proto rescueBlock(RescueBodyNode node) {
    // The range starts at jrubyparser's start and ends at first after the word "rescue", so finish
    // widens it only as far as its children reach.
    final Proto result = proto(RESCUE_BLOCK, node);
    final int keywordEnd = start(node) + "rescue".length();
    result.end = keywordEnd;
    if (node.getExceptionNodes() != null) {
      add(result, list(node.getExceptionNodes()));
    }
    final List<Node> statements = flatten(node.getBodyNode());
    // jrubyparser gives "rescue Foo => e" a first body statement that assigns $! to e; that
    // statement is taken off the body and the name is searched for after "=>".
    if (!statements.isEmpty() && statements.get(0) instanceof AssignableNode && statements.get(0) instanceof INameNode &&
        ((AssignableNode)statements.get(0)).getValueNode() instanceof GlobalVarNode &&
        "!".equals(((GlobalVarNode)((AssignableNode)statements.get(0)).getValueNode()).getName())) {
      // rescue ... => e
      final Node variable = statements.remove(0);
      final int arrow = myText.indexOf("=>", keywordEnd);
      add(result, named(variable instanceof InstAsgnNode ? INSTANCE_VARIABLE : IDENTIFIER, ((INameNode)variable).getName(), arrow + 2));
    }
    // The remaining statements are anchored after "rescue".
    return add(result, compound(convert(statements), keywordEnd));
  }

  @Nullable
  private Proto elseBlock(@Nullable Node body) {
    if (body == null) {
      return null;
    }
    final int keyword = keywordBefore("else", start(body));
    final Proto result = new Proto(ELSE_BLOCK, keyword, keyword + "else".length());
    return add(result, compound(statements(body), result.end));
  }

  private Proto condition(Node node) {
    return add(proto(CONDITION, null), convert(node));
  }

  private Proto compound(List<Proto> statements, int anchor) {
    // The anchor places the compound only when it has no statements; otherwise finish takes its
    // range from them.
    final Proto result = proto(COMPOUND_STATEMENT, null);
    result.anchor = anchor;
    return addAll(result, statements);
  }

  // one element, or a list of expressions for several
  @Nullable
  private Proto list(@Nullable Node node) {
    return isPlainList(node) ? addAll(proto(LIST_OF_EXPRESSIONS, null), convert(elements(node))) : convert(node);
  }

  // one statement, or a compound statement for several
  @Nullable
  private Proto single(@Nullable Node node) {
    // Zero or several statements become a compound anchored at the node's start, or at 0 with no
    // node.
    final List<Proto> statements = statements(node);
    return statements.size() == 1 ? statements.get(0) : compound(statements, node == null ? 0 : start(node));
  }

  private Proto substitutions(Proto literal, Node node) {
    // Only the "#{...}" parts become children; fill covers the literal text around them with the
    // node's leaf type.
    for (Node child : node.childNodes()) {
      if (child instanceof EvStrNode) {
        add(literal, convert(child));
      }
    }
    return literal;
  }

  // jrubyparser's range leaves out the delimiters and the options
  private Proto regexp(Node node) {
    // For "/ab/i" with the range [1, 3), the start moves to the slash at 0; the end moves to 4
    // because "/" and "b" differ, then past the option i to 5. A "%r" literal moves back three
    // characters: "%r" and its delimiter.
    final Proto result = proto(REGEXP_LITERAL, node);
    if (result.start >= 3 && myText.startsWith("%r", result.start - 3)) {
      result.start -= 3;
    }
    else if (result.start >= 1 && myText.charAt(result.start - 1) == '/') {
      result.start--;
    }
    if (result.end < myText.length() && myText.charAt(result.start) != myText.charAt(result.end - 1)) {
      result.end++;
    }
    while (result.end < myText.length() && Character.isLetter(myText.charAt(result.end))) {
      result.end++;
    }
    result.exact = true;
    return result;
  }

  private boolean isHeredoc(Node node) {
    // "<<" directly followed by a letter or one of _ - ~ and the three quotes, as in "<<~EOS" or
    // "<<-'X'"; in "a << b" a space follows, so it is not a heredoc.
    final int start = trimStart(start(node));
    return myText.startsWith("<<", start) && start + 2 < myText.length() &&
           (Character.isLetter(myText.charAt(start + 2)) || "_-~\"'`".indexOf(myText.charAt(start + 2)) >= 0);
  }

  // the end of an expression on its line: a heredoc's lines come after the line, also where it is last, as in x << <<ID
  private int endOnLine(Node node) {
    // Follows the last child while it ends where its parent ends, so "x << <<ID" ends on its line
    // at the id's end rather than after the heredoc's lines.
    final List<Node> children = node.childNodes();
    final Node last = children.isEmpty() ? null : children.get(children.size() - 1);
    return isHeredoc(node) ? heredocIdEnd(trimStart(start(node))) : last != null && end(last) == end(node) ? endOnLine(last) : end(node);
  }

  // <<ID here, and the lines up to the terminator after the end of this line
  private Proto heredoc(Node node) {
    // The id keeps its exact text; the value starts on the line after the id, or at the end of the
    // text when no line break follows.
    final int start = trimStart(start(node));
    final int idEnd = heredocIdEnd(start);
    final Proto id = new Proto(HEREDOC_ID, start, idEnd);
    id.exact = true;
    final int lineEnd = myText.indexOf('\n', idEnd);
    final int valueStart = lineEnd < 0 ? myText.length() : lineEnd + 1;
    // jrubyparser's end falls short by the text after the id on its line
    final Proto value = new Proto(HEREDOC_VALUE, valueStart, Math.max(valueStart, end(node) + Math.max(lineEnd, idEnd) - idEnd));
    value.exact = true;
    // While its substitutions are converted, offsets inside the heredoc are read unshifted.
    myInHeredoc = true;
    id.heredocValue = substitutions(value, node);
    myInHeredoc = false;
    myHeredocValues.add(value);
    // Records the id end, the line end, and the length of the heredoc's lines plus one, which
    // shifted applies to every offset read later.
    myHeredocShifts.add(new int[]{idEnd, valueStart - 1, value.end + 1 - valueStart});
    return id;
  }

  private int heredocIdEnd(int start) {
    // Skips "<<" and any - or ~, then takes either a quoted id through its closing quote or a bare
    // run of word characters; "<<~'EOS'" ends after the second quote.
    int idEnd = start + 2;
    while (idEnd < myText.length() && (myText.charAt(idEnd) == '-' || myText.charAt(idEnd) == '~')) {
      idEnd++;
    }
    if (idEnd < myText.length() && "\"'`".indexOf(myText.charAt(idEnd)) >= 0) {
      idEnd = myText.indexOf(myText.charAt(idEnd), idEnd + 1) + 1;
    }
    else {
      while (idEnd < myText.length() && (Character.isLetterOrDigit(myText.charAt(idEnd)) || myText.charAt(idEnd) == '_')) {
        idEnd++;
      }
    }
    return idEnd;
  }

  // ------------------------------------------------------------------------------ ranges

  private Proto proto(RubyElementType type, @Nullable Node node) {
    // Without a node, or when the node's range runs backwards, the range is unknown and finish
    // settles it.
    if (node == null || end(node) < start(node)) {
      return new Proto(type, Integer.MAX_VALUE, -1);
    }
    return new Proto(type, start(node), end(node));
  }

  // a name at its first place from an offset on; jrubyparser leaves out the sigils of variables
  private Proto named(RubyElementType type, String name, int from) {
    // jrubyparser gives names without their sigils, so @, @@ or $ is put in front unless the name
    // already has it: an instance variable "x" is searched for as "@x".
    final String sigil = type == INSTANCE_VARIABLE ? "@" : type == CLASS_VARIABLE ? "@@" : type == GLOBAL_VARIABLE ? "$" : "";
    // $$ comes as "$"
    name = name.startsWith(sigil) && name.length() > sigil.length() ? name : sigil + name;
    // a<b: jrubyparser starts b one late
    int start = Math.max(from - 1, 0);
    while ((start = myText.indexOf(name, start)) >= 0 && !isWordAt(start, name)) {
      start++;
    }
    // A name that is not found keeps an unknown range anchored at from, so it collapses there.
    if (start < 0) {
      final Proto unknown = new Proto(type, Integer.MAX_VALUE, -1);
      unknown.anchor = from;
      return unknown;
    }
    // An identifier written with a capital, such as a call to "Foo()", becomes a CONSTANT.
    final Proto result = new Proto(IDENTIFIER == type && Character.isUpperCase(name.charAt(0)) ? CONSTANT : type, start, start + name.length());
    result.exact = true;
    return result;
  }

  /**
   * A boundary is checked only on a side where the word itself has a word character: "end" is not
   * found in "endless", while "->" and "=>" match anywhere.
   */
  private boolean isWordAt(int start, String word) {
    final int end = start + word.length();
    return myText.startsWith(word, start) && (start == 0 || !isWordChar(myText.charAt(start - 1)) || !isWordChar(word.charAt(0))) &&
           (end >= myText.length() || !isWordChar(myText.charAt(end)) || !isWordChar(word.charAt(word.length() - 1)));
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private String wordAt(int start) {
    int end = start;
    while (end < myText.length() && isWordChar(myText.charAt(end))) {
      end++;
    }
    return myText.substring(start, end);
  }

  // the last place of the keyword before an offset
  private int keywordBefore(String keyword, int before) {
    // Searches backwards for a whole-word match that starts before the offset; with none, it
    // returns 0.
    int start = before;
    while ((start = myText.lastIndexOf(keyword, start - 1)) >= 0 && !isWordAt(start, keyword)) {
    }
    return Math.max(start, 0);
  }

  /**
   * jrubyparser's offsets, moved back across heredoc lines by shifted; ends are tested against
   * bounds one higher.
   */
  private int start(Node node) {
    return shifted(node.getPosition().getStartOffset(), 0);
  }

  private int end(Node node) {
    return shifted(node.getPosition().getEndOffset(), 1);
  }

  // jrubyparser places what follows a heredoc's id on its line after the heredoc's lines
  private int shifted(int offset, int end) {
    // Example: with an id ending at 5, its line ending at 9 and a recorded length of 10, a start
    // offset of 17 lies in [15, 19) and comes back as 7, its place on the id's line.
    for (int i = myInHeredoc ? myHeredocShifts.size() : 0; i < myHeredocShifts.size(); i++) {
      final int[] shift = myHeredocShifts.get(i);
      if (shift[0] + shift[2] + end <= offset && offset < shift[1] + shift[2] + end) {
        return offset - shift[2];
      }
    }
    return offset;
  }

  /**
   * Includes line breaks, while skipBlanks stops at them and skips only spaces and tabs.
   */
  private static boolean isBlank(char c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r' || c == '\f';
  }

  private int trimStart(int start) {
    while (start < myText.length() && isBlank(myText.charAt(start))) {
      start++;
    }
    return start;
  }

  private int skipBlanks(int start) {
    while (start < myText.length() && (myText.charAt(start) == ' ' || myText.charAt(start) == '\t')) {
      start++;
    }
    return start;
  }

  /**
   * Null children are dropped, so optional parts can be passed straight from convert.
   */
  private static Proto add(Proto parent, @Nullable Proto child) {
    if (child != null) {
      parent.children.add(child);
    }
    return parent;
  }

  private static Proto addAll(Proto parent, List<Proto> children) {
    for (Proto child : children) {
      add(parent, child);
    }
    return parent;
  }

  /**
   * Children first: the range holds the children, loses blanks at its ends and takes in the
   * closing brackets of brackets it opens. A range that reaches into a heredoc's lines ends before
   * them.
   */
  private void finish(Proto proto) {
    for (Proto child : proto.children) {
      finish(child);
    }
    // Children were done above, so an exact node's children still get their ranges.
    if (proto.exact) {
      return;
    }
    for (Proto value : myHeredocValues) {
      // A range that starts before a heredoc's lines and ends inside them is cut at their start.
      if (proto.start < value.start && value.start < proto.end && proto.end <= value.end) {
        proto.end = value.start;
      }
    }
    for (Proto child : proto.children) {
      proto.start = Math.min(proto.start, child.start);
      proto.end = Math.max(proto.end, child.end);
    }
    // A node with no range and no children becomes empty at its anchor.
    if (proto.start == Integer.MAX_VALUE || proto.end < proto.start) {
      proto.start = proto.end = proto.anchor;
      return;
    }
    while (proto.start < proto.end && isBlank(myText.charAt(proto.start))) {
      proto.start++;
    }
    while (proto.end > proto.start && isBlank(myText.charAt(proto.end - 1))) {
      proto.end--;
    }
    final int comma = trimStart(proto.end);
    if (proto.type == LIST_OF_EXPRESSIONS && comma < myText.length() && myText.charAt(comma) == ',' &&
        trimStart(comma + 1) < myText.length() && ")]".indexOf(myText.charAt(trimStart(comma + 1))) >= 0) {
      // a trailing comma before the closing bracket
      proto.end = comma + 1;
    }
    // Counts the brackets left open in the node's own text, the stretches between its sorted
    // children. For a CALL over "foo(a)" whose range so far ends at 5, the "(" between its
    // children gives depth 1, and the loop below takes the ")" at 5, so the call ends at 6.
    int depth = 0;
    int pos = proto.start;
    for (Proto child : sorted(proto.children)) {
      depth += brackets(pos, Math.max(pos, child.start));
      pos = Math.max(pos, child.end);
    }
    depth += brackets(pos, proto.end);
    // literals and names keep their own text
    for (int i = proto.end; depth > 0 && proto.type.getLeafType() == null && i < myText.length(); i++) {
      // Only blanks may come before a closer; any other character stops the extension.
      final char c = myText.charAt(i);
      if (c == ')' || c == ']' || c == '}') {
        depth--;
        proto.end = i + 1;
      }
      else if (!isBlank(c)) {
        break;
      }
    }
  }

  // brackets opened less those closed in a stretch of text between children, comments aside
  private int brackets(int start, int end) {
    // A "#" skips to the line end as a comment, but "#{" is counted with its brace.
    int depth = 0;
    for (int i = start; i < end; i++) {
      final char c = myText.charAt(i);
      if (c == '#' && !(i + 1 < end && myText.charAt(i + 1) == '{')) {
        while (i < end && myText.charAt(i) != '\n') {
          i++;
        }
      }
      else if (c == '(' || c == '[' || c == '{') {
        depth++;
      }
      else if (c == ')' || c == ']' || c == '}') {
        depth--;
      }
    }
    return depth;
  }

  /**
   * Sorts a copy by start, then by end; Collections.sort is stable, so nodes with equal ranges
   * keep the order they were added in.
   */
  private static List<Proto> sorted(List<Proto> protos) {
    final List<Proto> result = new ArrayList<Proto>(protos);
    Collections.sort(result, new Comparator<Proto>() {
      public int compare(Proto p1, Proto p2) {
        return p1.start != p2.start ? p1.start - p2.start : p1.end - p2.end;
      }
    });
    return result;
  }

  // into the deepest node that holds its range
  private static void insert(Proto parent, Proto proto) {
    // Descends into the first child whose range holds the whole proto, never into another heredoc
    // value, and appends the proto where no child holds it; fit later sorts it into place.
    for (Proto child : parent.children) {
      if (child.start <= proto.start && proto.end <= child.end && child.type != HEREDOC_VALUE) {
        insert(child, proto);
        return;
      }
    }
    parent.children.add(proto);
  }

  // children sorted, inside their parent and apart from each other
  private static void fit(Proto proto) {
    // Sorts the children, then clamps each one to start no earlier than the previous sibling's end
    // and to lie inside the parent: with parent [0, 10) and children [2, 6) and [4, 12), the
    // second becomes [6, 10). Grandchildren are fitted afterwards, against the clamped range.
    final List<Proto> children = sorted(proto.children);
    proto.children.clear();
    proto.children.addAll(children);
    int previousEnd = proto.start;
    for (Proto child : children) {
      child.start = Math.min(Math.max(child.start, previousEnd), proto.end);
      child.end = Math.max(Math.min(child.end, proto.end), child.start);
      fit(child);
      previousEnd = child.end;
    }
  }

  // ------------------------------------------------------------------------------ tree elements

  private TreeElement create(Proto proto) {
    // Makes the PSI element for the proto's type with its final range, passes on the flags its
    // class reads, records it in myElements, then fills it recursively.
    final TreeElement element = proto.type.createPsi();
    element.setRange(proto.start, proto.end);
    if (element instanceof RIdentifierImpl) {
      ((RIdentifierImpl)element).setCall(proto.call);
    }
    else if (element instanceof RConstantImpl) {
      ((RConstantImpl)element).setDeclaration(proto.declaration);
    }
    else if (element instanceof RMethodImpl) {
      ((RMethodImpl)element).setName(proto.name);
    }
    myElements.put(proto, element);
    fill(element, proto);
    return element;
  }

  private void fill(TreeElement element, Proto proto) {
    // A node with a leaf type, such as a literal, covers each gap with one leaf of that type;
    // other nodes and the root have their gaps scanned into tokens. Children go in between the
    // gaps in their sorted order.
    final IElementType leafType = proto.type == null ? null : proto.type.getLeafType();
    int pos = proto.start;
    for (Proto child : proto.children) {
      addLeaves(element, pos, child.start, leafType);
      element.addChild(create(child));
      pos = child.end;
    }
    addLeaves(element, pos, proto.end, leafType);
  }

  private void addLeaves(TreeElement element, int start, int end, @Nullable IElementType leafType) {
    if (start >= end) {
      return;
    }
    if (leafType != null) {
      element.addChild(RubyTokenScanner.createLeaf(leafType, start, end));
      return;
    }
    for (TreeElement leaf : RubyTokenScanner.scan(myText, start, end)) {
      // the brace that closes #{, and the # of #@var and #$var, that is no comment
      final boolean substitutionEnd = leaf.getElementType() == RubyTokenTypes.tRBRACE && element.getElementType() == EXPR_SUBTITUTION &&
                                      leaf.getTextRange().getEndOffset() == element.getTextRange().getEndOffset();
      final boolean substitutionStart = leaf.getElementType() == RubyTokenTypes.TLINE_COMMENT && element.getElementType() == EXPR_SUBTITUTION &&
                                        leaf.getTextRange().getStartOffset() == element.getTextRange().getStartOffset();
      // * and & between two operands, not a splat or a block passed
      final boolean binary = element.getElementType() == BINARY_EXPRESSION &&
                             (leaf.getElementType() == RubyTokenTypes.tSTAR || leaf.getElementType() == RubyTokenTypes.tAMPER);
      // Substitution markers are rebuilt one character long at the node's edges. "}" is the last
      // character; "#" is the first, and the scanner reads a lone "#" as a comment, so "#@x" in a
      // string gives tEXPR_SUBST_BEG over "#" and the variable as a child.
      element.addChild(substitutionEnd ? RubyTokenScanner.createLeaf(RubyTokenTypes.tEXPR_SUBST_END, end - 1, end)
                       : substitutionStart ? RubyTokenScanner.createLeaf(RubyTokenTypes.tEXPR_SUBST_BEG, start, start + 1)
                       : binary ? RubyTokenScanner.createLeaf(leaf.getElementType() == RubyTokenTypes.tSTAR ? RubyTokenTypes.tSTAR2
                                                              : RubyTokenTypes.tAMPER2, leaf.getTextRange().getStartOffset(), leaf.getTextRange().getEndOffset())
                       : leaf);
    }
  }
}
