// Stand-in for the IDE host platform: the modality an invokeLater waits for: Swing's event queue has one.
package com.intellij.openapi.application;

import com.intellij.openapi.ui.DialogWrapper;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private static final ModalityState MODAL = new ModalityState();

  /**
   * The modality of the code that runs: modal while a dialog is open or another modal window (a message box) shows,
   * as the code then runs in that window's loop.
   */
  public static ModalityState current() {
    if (DialogWrapper.hasOpenDialogs()) return MODAL;
    for (Window window : Window.getWindows()) {
      if (window instanceof Dialog && ((Dialog)window).isModal() && window.isShowing()) return MODAL;
    }
    return NON_MODAL;
  }

  public static ModalityState stateForComponent(Component component) {
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }
}
