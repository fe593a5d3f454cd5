// Stand-in for the IDE host platform: user data kept in a map.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
  private final Map<Key, Object> myUserData = new ConcurrentHashMap<Key, Object>();

  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) {
      myUserData.remove(key);
    }
    else {
      myUserData.put(key, value);
    }
  }
}
