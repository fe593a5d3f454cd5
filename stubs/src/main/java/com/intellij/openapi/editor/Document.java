// Stand-in for the IDE host platform: the text of a file as an editor holds it.
package com.intellij.openapi.editor;

import org.jetbrains.annotations.NotNull;

public interface Document {
  @NotNull
  String getText();

  default void setText(@NotNull CharSequence text) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }

  default long getModificationStamp() {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
