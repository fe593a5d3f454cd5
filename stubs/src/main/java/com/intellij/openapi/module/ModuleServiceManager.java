// Stand-in for the IDE host platform: module services declared in plugin.xml, created on first use.
package com.intellij.openapi.module;

public class ModuleServiceManager {
  private ModuleServiceManager() {
  }

  public static <T> T getService(Module module, Class<T> serviceClass) {
    return module.getComponent(serviceClass);
  }
}
