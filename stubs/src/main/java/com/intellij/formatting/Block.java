// Stand-in for the IDE host platform: a stretch of a file's text that the formatter places, made of sub-blocks.
package com.intellij.formatting;

import com.intellij.openapi.util.TextRange;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

public interface Block {
  @NotNull
  TextRange getTextRange();

  @NotNull
  List<Block> getSubBlocks();

  /**
   * The spacing between two neighbouring sub-blocks; null leaves the text between them as it is.
   */
  @Nullable
  Spacing getSpacing(@Nullable Block child1, @NotNull Block child2);

  @Nullable
  Indent getIndent();

  @Nullable
  Alignment getAlignment();

  /**
   * What a new sub-block at that index would get (the host asks on Enter).
   */
  @NotNull
  ChildAttributes getChildAttributes(int newChildIndex);

  boolean isLeaf();
}
