// Stand-in for the IDE host platform: work queued in a MergingUpdateQueue; updates with equal identities merge.
package com.intellij.util.ui.update;

import org.jetbrains.annotations.NotNull;

public abstract class Update implements Runnable {
  private final Object myIdentity;

  public Update(@NotNull Object identity) {
    myIdentity = identity;
  }

  /**
   * Whether this queued update makes the other one needless.
   */
  public boolean canEat(Update update) {
    return false;
  }

  public boolean equals(Object o) {
    return o instanceof Update && myIdentity.equals(((Update)o).myIdentity);
  }

  public int hashCode() {
    return myIdentity.hashCode();
  }
}
