/*
 * Stores values under the name of their DataKey and serves them back through the DataContext
 * lookup by that name. A key's lookup on this context therefore returns what putData stored.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The values read from a gem specification, by GemsDataKeys.
 */
public class GemDataContext implements DataContext {
  private final Map<String, Object> myData = new HashMap<String, Object>();

  /**
   * A later put with the same key name replaces the earlier value; a null value is stored as
   * given.
   */
  public <T> void putData(@NotNull DataKey<T> key, T value) {
    myData.put(key.getName(), value);
  }

  public Object getData(String dataId) {
    return myData.get(dataId);
  }
}
