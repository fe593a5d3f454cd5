// Stand-in for the IDE host platform: registers drag sources and drop targets: drag and drop is not offered on this host.
package com.intellij.ide.dnd;

import javax.swing.JComponent;

public class DnDManager {
  private static final DnDManager ourInstance = new DnDManager();

  public static DnDManager getInstance() {
    return ourInstance;
  }

  public void registerSource(DnDSource source, JComponent component) {
  }

  public void registerTarget(DnDTarget target, JComponent component) {
  }
}
