// Stand-in for the IDE host platform: a span of local history, ended by finish().
package com.intellij.history;

public class LocalHistoryAction {
  public void finish() {
  }
}
