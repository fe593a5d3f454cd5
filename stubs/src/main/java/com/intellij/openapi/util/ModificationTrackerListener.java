// Stand-in for the IDE host platform: told when a tracked object's modification count changes.
package com.intellij.openapi.util;

import java.util.EventListener;

public interface ModificationTrackerListener<T> extends EventListener {
  void modificationCountChanged(T modificationTracker);
}
