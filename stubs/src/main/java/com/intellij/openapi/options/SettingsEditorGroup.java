// Stand-in for the IDE host platform: settings editors shown as titled tabs, reset and applied together.
package com.intellij.openapi.options;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import java.util.LinkedHashMap;
import java.util.Map;
import org.jetbrains.annotations.NotNull;

public class SettingsEditorGroup<T> extends SettingsEditor<T> {
  /**
   * Keyed by name, so adding a second editor under a name replaces the first in its tab position;
   * the platform keeps a list of name and editor pairs.
   */
  private final Map<String, SettingsEditor<T>> myEditors = new LinkedHashMap<String, SettingsEditor<T>>();

  public void addEditor(String name, SettingsEditor<T> editor) {
    myEditors.put(name, editor);
  }

  protected void resetEditorFrom(T settings) {
    for (SettingsEditor<T> editor : myEditors.values()) {
      editor.resetFrom(settings);
    }
  }

  protected void applyEditorTo(T settings) throws ConfigurationException {
    for (SettingsEditor<T> editor : myEditors.values()) {
      editor.applyTo(settings);
    }
  }

  @NotNull
  protected JComponent createEditor() {
    final JTabbedPane tabs = new JTabbedPane();
    for (Map.Entry<String, SettingsEditor<T>> entry : myEditors.entrySet()) {
      tabs.addTab(entry.getKey(), entry.getValue().getComponent());
    }
    return tabs;
  }

  protected void disposeEditor() {
    for (SettingsEditor<T> editor : myEditors.values()) {
      editor.dispose();
    }
  }
}
