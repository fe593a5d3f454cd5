// Stand-in for the IDE host platform: a class path: an ordered list of paths.
package com.intellij.util;

import com.intellij.openapi.util.text.StringUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PathsList {
  private final List<String> myPaths = new ArrayList<String>();

  public void add(String path) {
    myPaths.add(path);
  }

  public void addAll(List<String> paths) {
    myPaths.addAll(paths);
  }

  public void addFirst(String path) {
    myPaths.add(0, path);
  }

  public List<String> getPathList() {
    return myPaths;
  }

  public String getPathsString() {
    return StringUtil.join(myPaths, File.pathSeparator);
  }
}
