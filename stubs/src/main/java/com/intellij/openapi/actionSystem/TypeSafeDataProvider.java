// Stand-in for the IDE host platform: a data provider keyed by DataKey.
package com.intellij.openapi.actionSystem;

public interface TypeSafeDataProvider {
  void calcData(DataKey key, DataSink sink);
}
