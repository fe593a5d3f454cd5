// Stand-in for the IDE host platform: the editor settings.
package com.intellij.openapi.editor.ex;

public class EditorSettingsExternalizable {
  private static final EditorSettingsExternalizable ourInstance = new EditorSettingsExternalizable();

  public static EditorSettingsExternalizable getInstance() {
    return ourInstance;
  }

  public boolean isWheelFontChangeEnabled() {
    return false;
  }
}
