// Stand-in for the IDE host platform: an editor of settings: its component, made once, reset from the settings and
// applied to them.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;
import javax.swing.JComponent;
import org.jetbrains.annotations.NotNull;

public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(Settings settings);

  protected abstract void applyEditorTo(Settings settings) throws ConfigurationException;

  @NotNull
  protected abstract JComponent createEditor();

  protected void disposeEditor() {
  }

  public void resetFrom(Settings settings) {
    resetEditorFrom(settings);
  }

  public void applyTo(Settings settings) throws ConfigurationException {
    applyEditorTo(settings);
  }

  @NotNull
  public JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createEditor();
    }
    return myComponent;
  }

  public void dispose() {
    disposeEditor();
  }
}
