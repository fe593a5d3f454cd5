// Stand-in for the IDE host platform: the modality an invokeLater waits for: Swing's event queue has one.
package com.intellij.openapi.application;

import com.intellij.openapi.ui.DialogWrapper;
import java.awt.Component;

public class ModalityState {
  public static final ModalityState NON_MODAL = new ModalityState();

  private static final ModalityState MODAL = new ModalityState();

  /**
   * Modal while a dialog is open.
   */
  public static ModalityState current() {
    return DialogWrapper.hasOpenDialogs() ? MODAL : NON_MODAL;
  }

  public static ModalityState stateForComponent(Component component) {
    return NON_MODAL;
  }

  public static ModalityState defaultModalityState() {
    return NON_MODAL;
  }
}
