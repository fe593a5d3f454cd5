// Stand-in for the IDE host platform: a map that also finds the keys of a value.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.jetbrains.annotations.Nullable;

public class BidirectionalMap<K, V> extends java.util.HashMap<K, V> {
  /**
   * The keys mapped to the value, or null when there is none.
   */
  @Nullable
  public List<K> getKeysByValue(V value) {
    List<K> keys = new ArrayList<K>();
    for (Map.Entry<K, V> entry : entrySet()) {
      if (value == null ? entry.getValue() == null : value.equals(entry.getValue())) {
        keys.add(entry.getKey());
      }
    }
    return keys.isEmpty() ? null : keys;
  }
}
