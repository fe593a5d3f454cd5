// Stand-in for the IDE host platform: a project, a folder opened by the launcher.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager, Disposable {
  String getName();

  VirtualFile getBaseDir();

  boolean isDisposed();

  boolean isInitialized();

  boolean isDefault();

  /**
   * A short text that tells this project from others with the same name.
   */
  String getLocationHash();

  /**
   * The project folder's path.
   */
  String getPresentableUrl();
}
