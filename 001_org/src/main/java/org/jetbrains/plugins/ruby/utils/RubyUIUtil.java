package org.jetbrains.plugins.ruby.utils;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import javax.swing.JSplitPane;

import org.jetbrains.annotations.NotNull;

public class RubyUIUtil {
  private RubyUIUtil() {
  }

  /**
   * The splitter's divider comes back where the user left it: it is kept under the key when the owner is disposed.
   */
  public static void makeSplitterSettingsExternalizable(@NotNull final JSplitPane splitPane, @NotNull final String key,
                                                        @NotNull Disposable owner) {
    final String location = PropertiesComponent.getInstance().getValue(key);
    if (location != null) {
      splitPane.setDividerLocation(Integer.parseInt(location));
    }
    Disposer.register(owner, new Disposable() {
      public void dispose() {
        PropertiesComponent.getInstance().setValue(key, String.valueOf(splitPane.getDividerLocation()));
      }
    });
  }
}
