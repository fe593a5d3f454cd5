// Stand-in for the IDE host platform: an editor that tells of mouse clicks on its text.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.event.EditorMouseListener;
import org.jetbrains.annotations.NotNull;

public interface EditorEx extends Editor {
  void addEditorMouseListener(@NotNull EditorMouseListener listener);
}
