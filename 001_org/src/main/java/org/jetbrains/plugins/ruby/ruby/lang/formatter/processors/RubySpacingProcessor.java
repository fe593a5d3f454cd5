package org.jetbrains.plugins.ruby.ruby.lang.formatter.processors;

import com.intellij.formatting.Spacing;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.Ruby19ElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.bnf.TokenBNF;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubySpacingProcessor implements TokenBNF, RubyTokenTypes {
  private RubySpacingProcessor() {
  }

  /**
   * These tokens are glued to whatever precedes them, even across a line break, except a line
   * comment.
   */
  public static final TokenSet NO_SPACING_BEFORE = TokenSet.create(tSEMICOLON, tCOMMA, tCOLON2, tDOT);
  /**
   * A backslash followed by a newline.
   */
  private static final String LINE_CONTINUATION = "\\\n";

  /**
   * Get spacing between block-children. It consideres keep blank lines setting for rubymine
   *
   * @param elementBlock1 first block
   * @param elementBlock2 second block
   * @param settings      code style settings given to formatter
   * @return spacing descriptor
   */
  @Nullable
  public static Spacing getSpacing(@NotNull final ASTNode elementBlock1,
                                   @NotNull final ASTNode elementBlock2,
                                   final CodeStyleSettings settings) {
    final IElementType elementType1 = elementBlock1.getElementType();
    final IElementType elementType2 = elementBlock2.getElementType();

    // Work with methods

    if ((elementType1 == RubyElementTypes.METHOD || elementType1 == RubyElementTypes.SINGLETON_METHOD) &&
        !TokenBNF.kMOD_RESWORDS.contains(elementBlock2.getElementType())) {
      // The order of the checks matters, because the first match wins. Line feeds are
      // BLANK_LINES_AROUND_METHOD + 1 because one line feed only ends the line; a setting of 1
      // gives 2 line feeds, i.e. one blank line. Tokens in kMOD_RESWORDS after a method are left
      // to the later rules.
      return Spacing.createSpacing(0, 0, settings.BLANK_LINES_AROUND_METHOD + 1,
          settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_DECLARATIONS);
    }

    // A comment directly above a method, or a bare private/protected/public, stays next to it
    // without forced blank lines.
    if ((elementType2 == RubyElementTypes.METHOD || elementType2 == RubyElementTypes.SINGLETON_METHOD) &&
        !(elementBlock1 instanceof PsiComment) &&
        !isBareVisibilityModifier(elementBlock1)) {
      return Spacing.createSpacing(0, 0, settings.BLANK_LINES_AROUND_METHOD + 1,
          settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_DECLARATIONS);
    }

    if (elementType1 == tCOMMA) {
      // Exactly one space after a comma. This comes before NO_SPACING_BEFORE, so a comma followed
      // by a comma gets one space.
      return Spacing.createSpacing(1, 1, 0,
          settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (NO_SPACING_BEFORE.contains(elementType2) && elementType1 != TLINE_COMMENT) {
      // Line breaks are not kept, so the token is pulled onto the previous line, unless that line
      // ends with a comment.
      return Spacing.createSpacing(0, 0,  0, false, 0);
    } else if(elementBlock2.getPsi() instanceof RCondition) {
      // At least one space. Wider existing spacing, up to 1000, is kept.
      return Spacing.createSpacing(1, 1000, 0, false, 0);
    } else if ((TokenBNF.tSTRING_TOKENS.contains(elementType1) || elementType1 == RubyElementTypes.EXPR_SUBTITUTION) &&
               (TokenBNF.tSTRING_TOKENS.contains(elementType2) || elementType2 == RubyElementTypes.EXPR_SUBTITUTION)) {
      // do nothing for strings
      return null;
    } else if ((TokenBNF.tSTRING_TOKENS.contains(elementType1) || elementType1 == RubyTokenTypes.tHEREDOC_CONTENT) &&
               (TokenBNF.tSTRING_TOKENS.contains(elementType2) || elementType2 == RubyTokenTypes.tHEREDOC_CONTENT)) {
      // do nothing for strings
      return null;
    } else if ((TokenBNF.tREGEXP_TOKENS.contains(elementType1) || elementType1 == RubyElementTypes.EXPR_SUBTITUTION) &&
               (TokenBNF.tREGEXP_TOKENS.contains(elementType2) || elementType2 == RubyElementTypes.EXPR_SUBTITUTION)) {
      // do nothing for regexps
      return null;
    } else if ((TokenBNF.tWORDS_TOKENS.contains(elementType1) || elementType1 == RubyElementTypes.EXPR_SUBTITUTION) &&
               (TokenBNF.tWORDS_TOKENS.contains(elementType2) || elementType2 == RubyElementTypes.EXPR_SUBTITUTION)) {
      // do nothing for word lists
      return null;
    } else if ((tEXPR_SUBT_TOKENS.contains(elementType1) || elementType1 == RubyElementTypes.EXPR_SUBTITUTION) ||
               (tEXPR_SUBT_TOKENS.contains(elementType2) || elementType2 == RubyElementTypes.EXPR_SUBTITUTION)) {
      // do nothing for #{} expressions
      return null;
    } else if ((TokenBNF.tLBRACES.contains(elementType1) &&
           (RubyElementTypes.COMPOUND_STATEMENT == elementType2 || tPIPES.contains(elementType2))
        )
    || (tRBRACE == elementType2 && RubyElementTypes.COMPOUND_STATEMENT == elementType1)) {
      // Single space between braces and a compound statement,
      // or between a brace and a block parameter list
      return Spacing.createSpacing(1, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (
        TokenBNF.tLBRACKS.contains(elementType1) || tRBRACK == elementType2 ||
            TokenBNF.tLPARENS.contains(elementType1) || tRPAREN == elementType2) {

      // Brackets and parentheses take no inner space. This is checked before the general brace
      // rule below.
      return Spacing.createSpacing(0, 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if ((TokenBNF.tLBRACES.contains(elementType1) || tRBRACE == elementType2)) {
      return Spacing.createSpacing(settings.SPACE_WITHIN_BRACES ? 1 : 0,
          settings.SPACE_WITHIN_BRACES ? 1 : 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (
        (tPIPE == elementType1 && RubyElementTypes.BLOCK_VARIABLES == elementType2) ||
            (tPIPE == elementType2 && RubyElementTypes.BLOCK_VARIABLES == elementType1)) {
      return Spacing.createSpacing(0, 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (TokenBNF.tLBRACES.contains(elementType2) || TokenBNF.tLBRACKS.contains(elementType2) || TokenBNF.tLPARENS.contains(elementType2)) {
      // Zero or one space before an opening brace, bracket or paren, so both "foo(" and "foo ("
      // survive.
      return Spacing.createSpacing(0, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (elementType1 == tCOLON3) {
      // No spacing rule after the :: operator; falls through to return null
    } else if (TokenBNF.tDOT_OR_COLON.contains(elementType1)) {
      return Spacing.createSpacing(0, 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (TokenBNF.tBINARY_OPS.contains(elementType1) || TokenBNF.tBINARY_OPS.contains(elementType2)) {
      // Zero or one space around binary operators keeps either existing style.
      return Spacing.createSpacing(0, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (TokenBNF.tASSGNS.contains(elementType1) || TokenBNF.tASSGNS.contains(elementType2) ||
               elementType1 == tASSGN || elementType2 == tASSGN || elementType1 == tASSOC || elementType2 == tASSOC) {
      return Spacing.createSpacing(0, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (TokenBNF.tUNARY_OPS.contains(elementType1) && elementType1 != kNOT) {
      // 'not' is excluded because it is a word and needs a following space.
      return Spacing.createSpacing(0, 0, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else if (elementType1 == tSYMBEG || elementType1 == tSTAR || elementType1 == tAMPER) {
      return null;
    } else if (elementType1 == Ruby19ElementTypes.ASSOC_KEY && elementType2 == tCOLON) {
      return null;
    } else if (LINE_CONTINUATION.equals(elementBlock1.getText()) || LINE_CONTINUATION.equals(elementBlock2.getText())) {
      return null;
    } else if (elementType1 == RubyTokenTypes.tSEMICOLON) {
        //always a single space after semicolon
        return Spacing.createSpacing(1, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    } else {
      // Line break after a line end or a comment, and before a heredoc terminator
      boolean followedByLineEnd = isFollowedByLineEnd(elementBlock1);
      // A line end, a line comment or a heredoc terminator forces at least one line feed.
      if (followedByLineEnd || elementType1 == TLINE_COMMENT
          || elementType2 == tHEREDOC_END || elementType2 == tHEREDOC_INDENTED_END) {
        return Spacing.createSpacing(1, 1, 1, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
      } else if (elementType1 == RubyTokenTypes.tRPAREN && elementType2 == RubyElementTypes.BODY_STATEMENT) {
        // Body statement after a closing paren starts on a new line
        return Spacing.createSpacing(1, 1, 1, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
      }
      return Spacing.createSpacing(1, 1, 0, settings.KEEP_LINE_BREAKS, settings.KEEP_BLANK_LINES_IN_CODE);
    }

    // Reached only from the tCOLON3 branch.
    return null;
  }

  /**
   * Checks if given node refers to the {@code PsiElement} with only whitespace
   * between and line terminator following the element.
   *
   * @param node node to test for before line end following
   * @return whether element followed by line break
   */
  private static boolean isFollowedByLineEnd(ASTNode node) {
    // Skips whitespace siblings. The result is true only when the first other sibling is tEOL, and
    // false when the siblings run out.
    while (node != null) {
      final ASTNode next = node.getTreeNext();
      if (next == null) {
        break;
      }
      node = next;

      final IElementType type = next.getElementType();
      if (type != TokenType.WHITE_SPACE) {
        return type == tEOL;
      }
    }
    return false;
  }

  /**
   * Checks if given element is a call to one of the visibility modifiers without arguments.
   *
   * @param node element to check
   * @return true if element is a visibility modifier call without arguments
   */
  private static boolean isBareVisibilityModifier(final ASTNode node) {
    final PsiElement psi = node.getPsi();
    // Only call-like elements are considered. Without isCall() the name may not be a call at all.
    if (!(psi instanceof RPossibleCall)) return false;

    final RPossibleCall call = (RPossibleCall)psi;
    if (!call.isCall()) return false;

    final String possibleCommand = call.getPossibleCommand();
    if ("private".equals(possibleCommand) || "protected".equals(possibleCommand) || "public".equals(possibleCommand)) {
      // A call that is not an RCall carries no arguments here, so it counts as bare. "private"
      // alone is bare, "private :foo" is not.
      if (call instanceof RCall) {
        final RCall rCall = (RCall)call;
        //if has arguments - ignore
        if (rCall.getArguments().size() > 0) {
          return false;
        }
      }
      return true;
    }

    return false;
  }
}
