// Stand-in for the IDE host platform: a computation that gives a value.
package com.intellij.openapi.util;

public interface Computable<T> {
  T compute();
}
