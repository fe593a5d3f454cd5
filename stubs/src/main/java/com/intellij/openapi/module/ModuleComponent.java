// Stand-in for the IDE host platform: a component of a module, told when the module is added and its project opens and closes.
package com.intellij.openapi.module;

import com.intellij.openapi.components.BaseComponent;

public interface ModuleComponent extends BaseComponent {
  void projectOpened();

  void projectClosed();

  void moduleAdded();
}
