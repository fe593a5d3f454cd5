package org.jetbrains.plugins.ruby.ruby.lang.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyElementTypes;

/**
 * The Ruby formatter: blocks over the file's syntax tree. A file that does not parse gets a root with
 * no sub-blocks, so nothing in it moves.
 */
public class RubyFormattingModelBuilder implements FormattingModelBuilder {
  @NotNull
  public FormattingModel createModel(final PsiElement element, final CodeStyleSettings settings) {
    final ASTNode file = element.getContainingFile().getNode();
    final RubyBlock root = new RubyBlock(file, null, Indent.getNoneIndent(), null, settings);
    if (!parses(file)) {
      root.mySubBlocks = Collections.<Block>emptyList();
    }
    return new FormattingModel() {
      @NotNull
      public Block getRootBlock() {
        return root;
      }
    };
  }

  // the tree of a file that does not parse is an empty compound statement beside the tokens
  private static boolean parses(final ASTNode file) {
    boolean empty = false;
    boolean code = false;
    for (ASTNode child = file.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getElementType() == RubyElementTypes.COMPOUND_STATEMENT) {
        empty = child.getTextRange().getLength() == 0;
      }
      else if (child.getElementType() != TokenType.WHITE_SPACE && child.getElementType() != RubyTokenTypes.tEOL && !(child instanceof PsiComment)) {
        code = true;
      }
    }
    return !(empty && code);
  }
}
