// Stand-in for the IDE host platform: a dependency of a module.
package com.intellij.openapi.roots;

public interface OrderEntry {
  boolean isValid();
}
