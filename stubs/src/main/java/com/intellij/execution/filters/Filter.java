// Stand-in for the IDE host platform: finds a link in a finished line of console output.
package com.intellij.execution.filters;

public interface Filter {
  /**
   * @param line         the line, with its line end
   * @param entireLength the length of the console text up to the end of this line
   * @return the link found, with offsets in the whole console text, or null
   */
  Result applyFilter(String line, int entireLength);

  class Result {
    public final int highlightStartOffset;
    public final int highlightEndOffset;
    public final HyperlinkInfo hyperlinkInfo;

    public Result(int highlightStartOffset, int highlightEndOffset, HyperlinkInfo hyperlinkInfo) {
      this.highlightStartOffset = highlightStartOffset;
      this.highlightEndOffset = highlightEndOffset;
      this.hyperlinkInfo = hyperlinkInfo;
    }
  }
}
