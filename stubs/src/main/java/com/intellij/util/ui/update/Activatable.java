// Stand-in for the IDE host platform: told when a component is shown and hidden.
package com.intellij.util.ui.update;

public interface Activatable {
  void showNotify();

  void hideNotify();

  class Adapter implements Activatable {
    public void showNotify() {
    }

    public void hideNotify() {
    }
  }
}
