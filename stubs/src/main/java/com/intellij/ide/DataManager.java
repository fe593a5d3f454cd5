// Stand-in for the IDE host platform: the data context of a component: what it or a component holding it provides.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.ide.impl.TypeSafeDataProviderAdapter;

import java.awt.Component;
import java.awt.KeyboardFocusManager;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() {
    return ourInstance;
  }

  /**
   * The data context of the focused component.
   */
  public DataContext getDataContext() {
    return getDataContext(KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
  }

  public DataContext getDataContext(final Component component) {
    return new DataContext() {
      public Object getData(String dataId) {
        for (Component c = component; c != null; c = c.getParent()) {
          final Object data = c instanceof DataProvider ? ((DataProvider)c).getData(dataId)
                              : c instanceof TypeSafeDataProvider ? new TypeSafeDataProviderAdapter((TypeSafeDataProvider)c).getData(dataId) : null;
          if (data != null) {
            return data;
          }
        }
        return null;
      }
    };
  }
}
