// Stand-in for the IDE host platform: when a module dependency is used.
package com.intellij.openapi.roots;

public enum DependencyScope {
  COMPILE, TEST, RUNTIME, PROVIDED
}
