// Stand-in for the IDE host platform: a component created by its container, with a name.
package com.intellij.openapi.components;

import org.jetbrains.annotations.NotNull;

public interface BaseComponent {
  @NotNull
  String getComponentName();

  void initComponent();

  void disposeComponent();
}
