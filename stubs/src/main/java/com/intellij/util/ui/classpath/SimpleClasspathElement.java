// Stand-in for the IDE host platform: one class path entry: a library or a list of file URLs.
package com.intellij.util.ui.classpath;

import java.util.List;

public interface SimpleClasspathElement {
  String getPresentableName();

  List<String> getClassesRootUrls();
}
