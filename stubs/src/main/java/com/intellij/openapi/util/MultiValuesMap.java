// Stand-in for the IDE host platform: a map from a key to several values; a key goes when its last value goes.
package com.intellij.openapi.util;

import java.util.*;

public class MultiValuesMap<K, V> {
  private final Map<K, Collection<V>> myMap;
  private final boolean myOrdered;

  public MultiValuesMap() {
    this(false);
  }

  public MultiValuesMap(boolean ordered) {
    myOrdered = ordered;
    myMap = ordered ? new LinkedHashMap<K, Collection<V>>() : new HashMap<K, Collection<V>>();
  }

  public void put(K key, V value) {
    Collection<V> values = myMap.get(key);
    if (values == null) {
      values = myOrdered ? new LinkedHashSet<V>() : new HashSet<V>();
      myMap.put(key, values);
    }
    values.add(value);
  }

  public Collection<V> get(K key) {
    return myMap.get(key);
  }

  public V getFirst(K key) {
    final Collection<V> values = myMap.get(key);
    return values == null || values.isEmpty() ? null : values.iterator().next();
  }

  public void remove(K key, V value) {
    final Collection<V> values = myMap.get(key);
    if (values != null) {
      values.remove(value);
      if (values.isEmpty()) {
        myMap.remove(key);
      }
    }
  }

  public boolean containsKey(K key) {
    return myMap.containsKey(key);
  }

  public Set<K> keySet() {
    return myMap.keySet();
  }

  public Set<Map.Entry<K, Collection<V>>> entrySet() {
    return myMap.entrySet();
  }

  public void clear() {
    myMap.clear();
  }
}
