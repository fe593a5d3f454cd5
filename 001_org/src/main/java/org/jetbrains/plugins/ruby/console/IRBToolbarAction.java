package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.actionSystem.AnAction;

/**
 * An action that a caller adds to an IRB console's toolbar; it is initialized when it is added.
 */
public abstract class IRBToolbarAction extends AnAction {
  public abstract void initialize();
}
