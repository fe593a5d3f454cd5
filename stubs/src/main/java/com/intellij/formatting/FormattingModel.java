// Stand-in for the IDE host platform: the blocks of a file that the formatter places.
package com.intellij.formatting;

import org.jetbrains.annotations.NotNull;

public interface FormattingModel {
  @NotNull
  Block getRootBlock();
}
