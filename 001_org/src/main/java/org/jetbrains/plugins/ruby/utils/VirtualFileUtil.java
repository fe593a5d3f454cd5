package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.VfsUtil;

import org.jetbrains.annotations.NotNull;

public class VirtualFileUtil {
  private VirtualFileUtil() {
  }

  /**
   * The url of a local path, with system-dependent separators turned to '/'.
   */
  @NotNull
  public static String constructLocalUrl(@NotNull String path) {
    return VfsUtil.pathToUrl(FileUtil.toSystemIndependentName(path));
  }
}
