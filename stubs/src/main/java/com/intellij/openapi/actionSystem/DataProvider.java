// Stand-in for the IDE host platform: a component that gives data to the actions invoked in it.
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
