// Stand-in for the IDE host platform: highlights ranges in editors with the text component's own highlighter.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import java.util.Collection;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.JTextComponent;
import org.jetbrains.annotations.Nullable;

public class HighlightManager {
  private static final HighlightManager ourInstance = new HighlightManager();

  public static HighlightManager getInstance(Project project) {
    return ourInstance;
  }

  /**
   * Ignores hideByTextChange and paints only the background colour, unlike the platform, which
   * uses all attributes and clears on edits.
   */
  public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributes attributes, boolean hideByTextChange,
                                @Nullable Collection<RangeHighlighter> highlighters) {
    try {
      final Object tag = ((JTextComponent)editor.getContentComponent()).getHighlighter()
        .addHighlight(startOffset, endOffset, new DefaultHighlighter.DefaultHighlightPainter(attributes.getBackgroundColor()));
      if (highlighters != null) {
        highlighters.add(new RangeHighlighter() {
          public Object getTag() {
            return tag;
          }
        });
      }
    }
    catch (BadLocationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    ((JTextComponent)editor.getContentComponent()).getHighlighter().removeHighlight(highlighter.getTag());
    return true;
  }
}
