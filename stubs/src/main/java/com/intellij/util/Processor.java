// Stand-in for the IDE host platform: processes values; false stops.
package com.intellij.util;

public interface Processor<T> {
  boolean process(T t);
}
