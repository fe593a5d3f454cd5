// Stand-in for the IDE host platform: a module of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

public interface Module extends ComponentManager, Disposable {
  Module[] EMPTY_ARRAY = new Module[0];

  @NotNull
  String getName();

  @NotNull
  Project getProject();

  boolean isDisposed();

  boolean isLoaded();
}
