// Stand-in for the IDE host platform: an editor of a file.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.util.Key;

import javax.swing.JComponent;

public interface FileEditor {
  JComponent getComponent();

  <T> T getUserData(Key<T> key);

  <T> void putUserData(Key<T> key, T value);
}
