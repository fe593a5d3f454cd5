// Stand-in for the IDE host platform: the text of a file as an editor holds it.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Document {
  @NotNull
  String getText();

  default int getLineCount() {
    int count = 1;
    for (char c : getText().toCharArray()) {
      count += c == '\n' ? 1 : 0;
    }
    return count;
  }

  void setText(@NotNull CharSequence text);

  /**
   * Grows with every change of the text.
   */
  long getModificationStamp();
}
