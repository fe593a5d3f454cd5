// Stand-in for the IDE host platform: highlights ranges in editors.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import java.util.Collection;
import org.jetbrains.annotations.Nullable;

public class HighlightManager {
  private static final HighlightManager ourInstance = new HighlightManager();

  public static HighlightManager getInstance(Project project) {
    return ourInstance;
  }

  public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributes attributes, boolean hideByTextChange,
                                @Nullable Collection<RangeHighlighter> highlighters) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  public boolean removeSegmentHighlighter(Editor editor, RangeHighlighter highlighter) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
