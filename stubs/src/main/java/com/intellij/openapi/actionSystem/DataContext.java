// Stand-in for the IDE host platform: what an action is invoked on: data by key name.
package com.intellij.openapi.actionSystem;

public interface DataContext {
  Object getData(String dataId);
}
