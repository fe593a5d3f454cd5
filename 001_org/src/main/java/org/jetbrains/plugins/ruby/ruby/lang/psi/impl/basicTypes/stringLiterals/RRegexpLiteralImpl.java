/*
 * Regexp literal whose content is its text minus delimiters and option letters, split by
 * getPsiContent into text pieces around expression substitutions.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;

import java.util.ArrayList;
import java.util.List;

public class RRegexpLiteralImpl extends RStringLiteralImpl implements RRegexpLiteral {
  public RRegexpLiteralImpl(@NotNull IElementType type) {
    super(type);
  }

  // /content/options or %r{content}options
  public String getContent() {
    final String text = getText().replaceFirst("[a-z]*$", "");
    // After the trailing option letters are stripped, three characters are dropped for "%r{" or
    // one for "/", plus the closing delimiter: "/ab+/ix" gives "ab+" and "%r{a}i" gives "a".
    return text.substring(text.startsWith("%r") ? 3 : 1, text.length() - 1);
  }

  public List<PsiElement> getPsiContent() {
    final List<PsiElement> result = new ArrayList<PsiElement>();
    final String content = getContent();
    final int contentStart = getTextRange().getStartOffset() + (getText().startsWith("%r") ? 3 : 1);
    int from = 0;
    for (RExpressionSubstitution substitution : children(RExpressionSubstitution.class)) {
      // For "/a#{x}b/" at offset 10, contentStart is 11 and the substitution spans 12..16, so the
      // first piece is "a".
      result.add(textPiece(content.substring(from, substitution.getTextRange().getStartOffset() - contentStart)));
      result.add(substitution);
      // Here from becomes 16 - 11 = 5, so the last piece is "b".
      from = substitution.getTextRange().getEndOffset() - contentStart;
    }
    result.add(textPiece(content.substring(from)));
    return result;
  }

  private PsiElement textPiece(final String text) {
    return new LeafPsiElement(getElementType()) {
      public String getText() {
        return text;
      }
    };
  }
}
