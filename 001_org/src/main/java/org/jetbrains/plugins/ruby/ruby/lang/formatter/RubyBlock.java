/*
 * Builds the formatter's block tree lazily, one level each time sub-blocks are first asked for,
 * with each child holding its parent block. Indents are decided here from the node types of parent
 * and child. Alignments come from RubyAlignmentProcessor and spacing from RubySpacingProcessor.
 * Spacing is left unset before heredoc text, =begin comments and a label's colon.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiComment;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubyAlignmentProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.processors.RubySpacingProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * A block of the Ruby formatter over a node of the syntax tree: one sub-block per child that is not
 * white space, a line end or empty. Statements of bodies and elements of lists are indented; the
 * lines of a heredoc and of a =begin comment keep their columns. The alignments of the children come
 * from the strategy that RubyAlignmentProcessor makes for this block's node.
 */
public class RubyBlock implements Block, RubyElementTypes, RubyTokenTypes {
  /**
   * Node types whose compound statement and comments get a normal indent, and under which a new
   * line typed in the editor is indented.
   */
  private static final TokenSet BODY_OWNERS = TokenSet.create(CLASS, MODULE, OBJECT_CLASS, METHOD, SINGLETON_METHOD, IF_STATEMENT,
    UNLESS_STATEMENT, ELSIF_BLOCK, ELSE_BLOCK, WHILE_STATEMENT, UNTIL_STATEMENT, FOR_STATEMENT, WHEN_CASE, RESCUE_BLOCK, ENSURE_BLOCK,
    BODY_STATEMENT, CODE_BLOCK, LAMBDA);
  /**
   * Inside these lists every child except a bracket is indented, so the elements move in while any
   * brackets keep the list's column.
   */
  private static final TokenSet LISTS = TokenSet.create(ARGUMENT_LIST, LIST_OF_EXPRESSIONS, ASSOC_LIST);
  private static final TokenSet BRACKETS = TokenSet.create(tLPAREN, tRPAREN, tLBRACK, tRBRACK, tLBRACE, tRBRACE);

  private final ASTNode myNode;
  private final RubyBlock myParentBlock;
  private final Indent myIndent;
  private final Alignment myAlignment;
  private final CodeStyleSettings mySettings;
  private final AlignmentStrategy myChildrenAlignmentStrategy;
  /**
   * Null until getSubBlocks first runs, then cached for the life of the block.
   */
  List<Block> mySubBlocks;

  public RubyBlock(@NotNull final ASTNode node, @Nullable final RubyBlock parentBlock, @Nullable final Indent indent,
                   @Nullable final Alignment alignment, final CodeStyleSettings settings) {
    myNode = node;
    myParentBlock = parentBlock;
    myIndent = indent;
    myAlignment = alignment;
    mySettings = settings;
    // Made once for each block, leaves included, when the block is constructed.
    myChildrenAlignmentStrategy = RubyAlignmentProcessor.createChildrenAlignmentStrategy(node, settings);
  }

  @NotNull
  public ASTNode getNode() {
    return myNode;
  }

  public AlignmentStrategy getChildrenAlignmentStrategy() {
    return myChildrenAlignmentStrategy;
  }

  @Nullable
  public RubyBlock getParentBlock() {
    return myParentBlock;
  }

  @NotNull
  public TextRange getTextRange() {
    return myNode.getTextRange();
  }

  @NotNull
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      mySubBlocks = new ArrayList<Block>();
      // a word list, %w(...), keeps its text as a string does
      final boolean words = myNode.getElementType() == ARRAY && myNode.getText().startsWith("%");
      // A word list starts the loop at null, so it gets no sub-blocks and the formatter leaves its
      // whole text as it is.
      for (ASTNode child = words ? null : myNode.getFirstChildNode(); child != null; child = child.getTreeNext()) {
        final IElementType type = child.getElementType();
        // Zero-length nodes are skipped as well, so no empty block ever reaches the formatter.
        if (type != TokenType.WHITE_SPACE && type != tEOL && child.getTextRange().getLength() > 0) {
          // in document order: the alignment of a group renews on the way
          final Alignment alignment = RubyAlignmentProcessor.getChildAlignment(this, myNode, child, mySettings);
          mySubBlocks.add(new RubyBlock(child, this, getChildIndent(child), alignment, mySettings));
        }
      }
    }
    return mySubBlocks;
  }

  private Indent getChildIndent(final ASTNode child) {
    final IElementType parentType = myNode.getElementType();
    final IElementType type = child.getElementType();
    // In "def f ... end", the METHOD node's compound statement gets a normal indent while the def
    // and end keywords get none.
    if (BODY_OWNERS.contains(parentType) && (type == COMPOUND_STATEMENT || child instanceof PsiComment) ||
        LISTS.contains(parentType) && !BRACKETS.contains(type)) {
      return Indent.getNormalIndent();
    }
    return Indent.getNoneIndent();
  }

  @Nullable
  public Spacing getSpacing(@Nullable final Block child1, @NotNull final Block child2) {
    // The first child has no left neighbour, and null leaves its spacing to the framework.
    if (child1 == null) {
      return null;
    }
    // The loop walks down the leftmost chain of child2, so a heredoc value or block comment at any
    // depth on that chain leaves the spacing before it untouched.
    for (ASTNode node = ((RubyBlock)child2).getNode(); node != null; node = node.getFirstChildNode()) {
      if (node.getElementType() == HEREDOC_VALUE || node.getElementType() == TBLOCK_COMMENT) {
        return null;
      }
    }
    final ASTNode node1 = ((RubyBlock)child1).getNode();
    final ASTNode node2 = ((RubyBlock)child2).getNode();
    // This applies only when the colon touches the node before it, as in "name:". In "a ? b : c"
    // there is a gap before the colon, so it goes on to the spacing processor.
    if (node2.getElementType() == tCOLON && node1.getTextRange().getEndOffset() == node2.getStartOffset()) {
      // name: the colon of a label stays with its name
      return null;
    }
    return RubySpacingProcessor.getSpacing(node1, node2, mySettings);
  }

  @Nullable
  public Indent getIndent() {
    return myIndent;
  }

  @Nullable
  public Alignment getAlignment() {
    return myAlignment;
  }

  @NotNull
  public ChildAttributes getChildAttributes(final int newChildIndex) {
    // Pressing Enter inside a body owner or a list indents the new line. The alignment for that
    // child's index comes from the alignment processor.
    final boolean body = BODY_OWNERS.contains(myNode.getElementType()) || LISTS.contains(myNode.getElementType());
    return new ChildAttributes(body ? Indent.getNormalIndent() : Indent.getNoneIndent(),
                               RubyAlignmentProcessor.getNewChildAlignment(this, mySettings, newChildIndex));
  }

  /**
   * Decided by whether the node has children, not by how many sub-blocks were built.
   */
  public boolean isLeaf() {
    return myNode.getFirstChildNode() == null;
  }
}
