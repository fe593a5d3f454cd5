// Stand-in for the IDE host platform: what holds components and services (application, project, module).
package com.intellij.openapi.components;

public interface ComponentManager {
  <T> T getComponent(Class<T> interfaceClass);

  Object getComponent(String name);
}
