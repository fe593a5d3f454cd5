// Stand-in for the IDE host platform: file name helpers.
package com.intellij.openapi.util.io;

import java.io.File;

public class FileUtil {
  private FileUtil() {
  }

  public static String toSystemDependentName(String path) {
    return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
  }

  public static String toSystemIndependentName(String path) {
    return path.replace('\\', '/');
  }


  public static String getNameWithoutExtension(File file) {
    String name = file.getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }
}
