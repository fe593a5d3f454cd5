// Stand-in for the IDE host platform: computes a value that is cached until its dependencies change.
package com.intellij.psi.util;

public interface CachedValueProvider<T> {
  Result<T> compute();

  class Result<T> {
    private final T myValue;

    public Result(T value, Object... dependencies) {
      myValue = value;
    }

    public T getValue() {
      return myValue;
    }
  }
}
