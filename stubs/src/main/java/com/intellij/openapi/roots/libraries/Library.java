// Stand-in for the IDE host platform: a named set of roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
  String getName();

  String[] getUrls(OrderRootType type);

  VirtualFile[] getFiles(OrderRootType type);

  ModifiableModel getModifiableModel();

  interface ModifiableModel {
    void addRoot(String url, OrderRootType type);

    void removeRoot(String url, OrderRootType type);

    void commit();
  }
}
