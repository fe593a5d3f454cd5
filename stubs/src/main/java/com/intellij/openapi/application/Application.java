// Stand-in for the IDE host platform: the running application.
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;

public interface Application extends ComponentManager {
  void runWriteAction(Runnable action);
}
