// Stand-in for the IDE host platform: a DataProvider over a TypeSafeDataProvider.
package com.intellij.ide.impl;

import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;

public class TypeSafeDataProviderAdapter implements DataProvider {
  private final TypeSafeDataProvider myProvider;

  public TypeSafeDataProviderAdapter(TypeSafeDataProvider provider) {
    myProvider = provider;
  }

  public Object getData(String dataId) {
    final Object[] result = new Object[1];
    myProvider.calcData(DataKey.create(dataId), new DataSink() {
      public <T> void put(DataKey<T> key, T data) {
        // Keeps the last put of any key; the platform only the asked one.
        result[0] = data;
      }
    });
    return result[0];
  }
}
