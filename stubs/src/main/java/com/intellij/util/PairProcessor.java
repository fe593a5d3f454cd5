// Stand-in for the IDE host platform: processes pairs of values.
package com.intellij.util;

public interface PairProcessor<S, T> {
  boolean process(S s, T t);
}
