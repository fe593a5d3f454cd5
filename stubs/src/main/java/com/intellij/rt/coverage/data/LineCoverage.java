// Stand-in for the IDE host platform: the coverage states of a line.
package com.intellij.rt.coverage.data;

public interface LineCoverage {
  byte NONE = 0;
  byte PARTIAL = 1;
  byte FULL = 2;
}
