// Stand-in for the IDE host platform: the data context of a component: what it or a component holding it provides.
package com.intellij.ide;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataProvider;

import java.awt.Component;

public class DataManager {
  private static final DataManager ourInstance = new DataManager();

  public static DataManager getInstance() {
    return ourInstance;
  }

  public DataContext getDataContext(final Component component) {
    return new DataContext() {
      public Object getData(String dataId) {
        for (Component c = component; c != null; c = c.getParent()) {
          final Object data = c instanceof DataProvider ? ((DataProvider)c).getData(dataId) : null;
          if (data != null) {
            return data;
          }
        }
        return null;
      }
    };
  }
}
