// Stand-in for the IDE host platform: the coverage of one class or file: its lines by number (null where a line has none).
package com.intellij.rt.coverage.data;

public class ClassData {
  private final String myName;
  private LineData[] myLines = new LineData[0];

  public ClassData(String name) {
    myName = name;
  }

  public String getName() {
    return myName;
  }

  public LineData[] getLines() {
    return myLines;
  }

  public void setLines(LineData[] lines) {
    myLines = lines;
  }
}
