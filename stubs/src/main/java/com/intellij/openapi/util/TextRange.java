// Stand-in for the IDE host platform: a range of offsets in a text, end excluded.
package com.intellij.openapi.util;

/**
 * Nothing checks that the start is not past the end here, while the platform's constructor asserts
 * it.
 */
public class TextRange {
  private final int myStartOffset;
  private final int myEndOffset;

  public TextRange(int startOffset, int endOffset) {
    myStartOffset = startOffset;
    myEndOffset = endOffset;
  }

  public int getStartOffset() {
    return myStartOffset;
  }

  public int getEndOffset() {
    return myEndOffset;
  }

  public int getLength() {
    return myEndOffset - myStartOffset;
  }

  public String substring(String text) {
    return text.substring(myStartOffset, myEndOffset);
  }

  public boolean contains(TextRange range) {
    return myStartOffset <= range.myStartOffset && range.myEndOffset <= myEndOffset;
  }

  public boolean equals(Object o) {
    return o instanceof TextRange && myStartOffset == ((TextRange)o).myStartOffset && myEndOffset == ((TextRange)o).myEndOffset;
  }

  public int hashCode() {
    return myStartOffset * 31 + myEndOffset;
  }

  public String toString() {
    return "(" + myStartOffset + "," + myEndOffset + ")";
  }
}
