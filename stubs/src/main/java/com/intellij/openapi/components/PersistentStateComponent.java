// Stand-in for the IDE host platform: a component whose state the host loads when it is created and saves on exit.
package com.intellij.openapi.components;

public interface PersistentStateComponent<T> {
  T getState();

  void loadState(T state);
}
