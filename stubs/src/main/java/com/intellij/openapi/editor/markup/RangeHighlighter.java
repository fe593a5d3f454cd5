// Stand-in for the IDE host platform: a highlighted range.
package com.intellij.openapi.editor.markup;

public interface RangeHighlighter {
}
