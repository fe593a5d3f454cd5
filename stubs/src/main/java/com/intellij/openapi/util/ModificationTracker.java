// Stand-in for the IDE host platform: something whose count goes up with each change.
package com.intellij.openapi.util;

public interface ModificationTracker {
  long getModificationCount();
}
