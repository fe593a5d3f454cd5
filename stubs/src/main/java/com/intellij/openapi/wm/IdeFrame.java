// Stand-in for the IDE host platform: an IDE frame.
package com.intellij.openapi.wm;

public interface IdeFrame {
  StatusBar getStatusBar();
}
