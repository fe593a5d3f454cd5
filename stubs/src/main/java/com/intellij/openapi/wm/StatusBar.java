// Stand-in for the IDE host platform: a status bar.
package com.intellij.openapi.wm;

public interface StatusBar {
  void setInfo(String text);
}
