// Stand-in for the IDE host platform: where a TypeSafeDataProvider puts the data asked for.
package com.intellij.openapi.actionSystem;

public interface DataSink {
  <T> void put(DataKey<T> key, T data);
}
