/*
 * Decides which Ruby formatter blocks share an Alignment, using three synthetic element types as
 * keys into per-block alignment strategies. createChildrenAlignmentStrategy runs when a RubyBlock
 * is built and picks the keys its children may use; getChildAlignment then resolves each child
 * against that strategy or its parent's. Assignment and hash-pair groups are restarted by renewing
 * the shared key on the parent's strategy, so the order in which children are visited decides
 * group boundaries. getNewChildAlignment handles a child typed after a trailing comma by searching
 * down the block tree for the list that owns the comma.
 */
package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.alignment.AlignmentStrategy;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.RubyBlock;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RubyStubElementType;

public class RubyAlignmentProcessor {
  private RubyAlignmentProcessor() {
  }

  /**
   * Synthetic types that are never produced by the lexer; they serve only as lookup keys in an
   * AlignmentPerTypeStrategy, one shared Alignment per key.
   */
  public static final IElementType MULTILINE_PARAMS = new IElementType("MULTILINE_PARAMS", null);
  public static final IElementType ASSIGN_OR_ASSOC_RIGHT = new IElementType("ASSIGN_OR_ASSOC_RIGHT", null);
  public static final IElementType ALIGN_MULTILINE_EXPRS = new IElementType("ALIGN_MULTILINE_EXPRS", null);

  @Nullable
  public static AlignmentStrategy createChildrenAlignmentStrategy(final @NotNull ASTNode node,
                                                                  final CodeStyleSettings settings) {
    // Collects every key this node's children may align on; a node can get several, e.g. an
    // ASSOC_LIST with both settings on gets MULTILINE_PARAMS and ASSIGN_OR_ASSOC_RIGHT.
    List<IElementType> elementTypes = new ArrayList<>();
    IElementType nodeElementType = node.getElementType();

    boolean newAlignment = false;

    //Multiline params
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      if (nodeElementType == RubyElementTypes.ASSOC_LIST) {
        elementTypes.add(MULTILINE_PARAMS);
      }

      // An expression list counts as parameters only inside a call, an array literal or an array
      // index, so other expression lists get no MULTILINE_PARAMS key.
      if (nodeElementType == RubyElementTypes.LIST_OF_EXPRESSIONS) {
        ASTNode parent = node.getTreeParent();
        if (parent != null) {
          IElementType parentElementType = parent.getElementType();
          if (parentElementType == RubyElementTypes.CALL || parentElementType == RubyElementTypes.ARRAY
          || parentElementType == RubyElementTypes.ARRAY_REFERENCE) {
            elementTypes.add(MULTILINE_PARAMS);
          }
        }
      }
    }

    //Group fields
    if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
      if (nodeElementType == RubyElementTypes.ASSOC_LIST || nodeElementType == RubyElementTypes.COMPOUND_STATEMENT) {
        // The boolean passed to the strategy is true only when the assignment key was requested,
        // so parameter and statement keys alone get it false.
        newAlignment = true;
        elementTypes.add(ASSIGN_OR_ASSOC_RIGHT);
      }

      if (nodeElementType == RubyElementTypes.LIST_OF_EXPRESSIONS) {
        ASTNode parent = node.getTreeParent();
        if (parent != null) {
          IElementType parentElementType = parent.getElementType();
          if (parentElementType == RubyElementTypes.CALL || parentElementType == RubyElementTypes.ARRAY
          || parentElementType == RubyElementTypes.ARRAY_REFERENCE) {
            newAlignment = true;
            elementTypes.add(ASSIGN_OR_ASSOC_RIGHT);
          }
        }
      }
    }

    //Align statements
    if (nodeElementType == RubyElementTypes.IF_STATEMENT
        || nodeElementType == RubyElementTypes.UNLESS_STATEMENT
        || nodeElementType == RubyElementTypes.CASE_STATEMENT) {
      elementTypes.add(ALIGN_MULTILINE_EXPRS);
    }

    // Nodes needing no key get the null strategy, which answers every lookup with no alignment.
    if (elementTypes.isEmpty()) {
      return AlignmentStrategy.getNullStrategy();
    } else {
      return AlignmentStrategy.createAlignmentPerTypeStrategy(elementTypes, newAlignment);
    }
  }

  @Nullable
  public static Alignment getChildAlignment(@NotNull final RubyBlock self,
                                            final ASTNode parentNode,
                                            final ASTNode childNode,
                                            final CodeStyleSettings settings) {

    final IElementType parentElementType = parentNode.getElementType();
    final IElementType childElementType = childNode.getElementType();

    // Parameter alignment is checked first and wins over assignment alignment when both keys
    // exist.
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      // Opening braces, closing brace and commas are skipped so that only the argument blocks line
      // up, not the punctuation between them.
      if (!(TokenBNF.tLBRACES.contains(childElementType))
          && childElementType != RubyTokenTypes.tRBRACE
          && childElementType != RubyTokenTypes.tCOMMA) {
        // Uses this block's own strategy, because the list node itself holds the MULTILINE_PARAMS
        // key.
        final Alignment alignment = self.getChildrenAlignmentStrategy().getAlignment(MULTILINE_PARAMS);
        if (alignment != null) {
          return alignment;
        }
      }
    }

    if (settings.ALIGN_GROUP_FIELD_DECLARATIONS) {
      // Set alignment for assigns
      final RubyBlock parentBlock = self.getParentBlock();

      if (parentBlock != null) {
        // The '=' or '=>' token is a child of the assignment or pair, but the shared alignment
        // lives on the block above it, e.g. the compound statement, so that separate statements
        // can line up.
        if (parentElementType == RubyElementTypes.ASSIGNMENT_EXPRESSION
            || parentElementType == RubyElementTypes.SELF_ASSIGNMENT_EXPRESSION
            || parentElementType == RubyElementTypes.ASSOC) {
          if (TokenBNF.tASSGNS.contains(childElementType) || childElementType == RubyTokenTypes.tASSGN
              || childElementType == RubyTokenTypes.tASSOC) {
            // An assignment that begins its own line opens a fresh group; one preceded by code on
            // the same line, e.g. the second half of 'a = 1; b = 2', reuses the current group.
            if (!hasCodeBeforeOnLine(parentNode)) {
              // No code on this line before '='. We'll start a new alignment
              renewAssignOrAssocAlignment(parentBlock);
            }
            return parentBlock.getChildrenAlignmentStrategy().getAlignment(ASSIGN_OR_ASSOC_RIGHT);
          }
        } else if ((parentElementType instanceof RubyElementType && ((RubyElementType) parentElementType).isSignificantRubyPsiElement())
                    || (parentElementType instanceof RubyStubElementType)) {
          // Any other significant element breaks the current assignment alignment group
          renewAssignOrAssocAlignment(parentBlock);
        }
      }
    }
    // For if/unless, the keyword, each elsif/else branch and 'end' all take one Alignment from
    // this statement's own strategy.
    if ((parentElementType == RubyElementTypes.IF_STATEMENT || parentElementType == RubyElementTypes.UNLESS_STATEMENT)
        && (childElementType == RubyTokenTypes.kIF || childElementType == RubyTokenTypes.kUNLESS
            || childElementType == RubyTokenTypes.kEND || childElementType == RubyElementTypes.ELSE_BLOCK
            || childElementType == RubyElementTypes.ELSIF_BLOCK)) {
      return self.getChildrenAlignmentStrategy().getAlignment(ALIGN_MULTILINE_EXPRS);
    }

    // Case statement: align 'case' and 'end' keywords
    if (parentElementType == RubyElementTypes.CASE_STATEMENT
        && (childElementType == RubyTokenTypes.kCASE || childElementType == RubyTokenTypes.kEND)) {
      return self.getChildrenAlignmentStrategy().getAlignment(ALIGN_MULTILINE_EXPRS);
    }

    return null;
  }

  /**
   * Only a per-type strategy holds renewable keys; the null strategy is left as is.
   */
  private static void renewAssignOrAssocAlignment(final RubyBlock parentBlock) {
    AlignmentStrategy strategy = parentBlock.getChildrenAlignmentStrategy();
    if (strategy instanceof AlignmentStrategy.AlignmentPerTypeStrategy) {
      ((AlignmentStrategy.AlignmentPerTypeStrategy) strategy).renewAlignment(ASSIGN_OR_ASSOC_RIGHT);
    }
  }

  /**
   * Walks backwards over earlier siblings, skipping line ends, semicolons, commas and whitespace;
   * any other token means code precedes it, and running out of siblings also counts as true.
   */
  private static boolean hasCodeBeforeOnLine(final ASTNode parentNode) {
    ASTNode node = parentNode.getTreePrev();
    while (node != null) {
      IElementType elementType = node.getElementType();

      if (elementType == RubyTokenTypes.tEOL ||
          elementType == RubyTokenTypes.tSEMICOLON ||
          elementType == RubyTokenTypes.tCOMMA ||
          elementType == TokenType.WHITE_SPACE) {
        final ASTNode prevNode = node.getTreePrev();
        // A newline inside whitespace marks a fresh line unless a comma sits before it, because
        // then the line continues an argument list and the walk goes on past the comma.
        if (elementType == TokenType.WHITE_SPACE &&
            node.textContains('\n') &&
            prevNode != null &&
            prevNode.getElementType() != RubyTokenTypes.tCOMMA) {
          return false; // Assignment started from new line
        }
        node = prevNode;
      } else {
        return true;
      }
    }
    return true;
  }

  @Nullable
  public static Alignment getNewChildAlignment(RubyBlock self, CodeStyleSettings settings, int childIndex) {
    if (settings.ALIGN_MULTILINE_PARAMETERS) {
      // Applies only when the new child is appended after all existing sub-blocks, i.e. the caret
      // is at the end of this block.
      if (childIndex == self.getSubBlocks().size()) {
        PsiElement lastPsiChild = RubyPsiUtil.getPrevSignificantLeaf(PsiTreeUtil.getDeepestLast(self.getNode().getPsi()));
        if (lastPsiChild != null) {
          ASTNode possibleCommaNode = lastPsiChild.getNode();
          // Alignment is given only when the last significant leaf is a comma, so the next element
          // after the trailing comma lines up with the earlier ones.
          if (possibleCommaNode.getElementType() == RubyTokenTypes.tCOMMA) {
            PsiElement parent = lastPsiChild.getParent();
            if ((parent instanceof RListOfExpressions &&
                ((parent.getParent() instanceof RCall || parent.getParent() instanceof RArray ||
                  parent.getParent() instanceof RArrayIndexing))
                 || parent instanceof RAssocList)
                    ) {
              // The comma's list may be nested deeper than this block, so the matching block is
              // located by descending from it.
              RubyBlock block = findBlockForElement(self, parent);
              assert block != null : "Block not found!";
              return block.getChildrenAlignmentStrategy().getAlignment(MULTILINE_PARAMS);
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static RubyBlock findBlockForElement(RubyBlock self, PsiElement element) {
    // Follows only the last sub-block at each level, because the trailing comma lies at the end of
    // the text; the result is null if a leaf block is reached without a match.
    RubyBlock currentBlock = self;
    while (currentBlock != null && currentBlock.getNode().getPsi() != element) {
      final List<Block> subBlocks = currentBlock.getSubBlocks();
      currentBlock = subBlocks.isEmpty() ? null : (RubyBlock)subBlocks.get(subBlocks.size() - 1);
    }

    return currentBlock;
  }
}
