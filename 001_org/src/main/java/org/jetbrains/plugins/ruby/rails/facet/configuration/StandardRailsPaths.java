package org.jetbrains.plugins.ruby.rails.facet.configuration;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * The folders of a Rails application, from its root.
 */
public class StandardRailsPaths {
  private final VirtualFile myRoot;

  public StandardRailsPaths(@NotNull VirtualFile root) {
    myRoot = root;
  }

  @NotNull
  public VirtualFile getRoot() {
    return myRoot;
  }
}
