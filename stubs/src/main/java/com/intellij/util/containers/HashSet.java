// Stand-in for the IDE host platform: a hash set.
package com.intellij.util.containers;

import java.util.Collection;

public class HashSet<E> extends java.util.HashSet<E> {
  public HashSet() {
  }

  public HashSet(Collection<? extends E> collection) {
    super(collection);
  }
}
