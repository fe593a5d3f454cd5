// Stand-in for the IDE host platform: a highlighted range, by the tag of the text component's highlighter.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
  Object getTag();
}
