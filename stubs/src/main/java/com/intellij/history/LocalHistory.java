// Stand-in for the IDE host platform: local history; the stand-in keeps none, so actions only mark a span.
package com.intellij.history;

public class LocalHistory {
  private static final LocalHistory ourInstance = new LocalHistory();

  public static LocalHistory getInstance() {
    return ourInstance;
  }

  public LocalHistoryAction startAction(String name) {
    return new LocalHistoryAction();
  }
}
