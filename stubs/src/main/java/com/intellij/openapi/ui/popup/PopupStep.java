// Stand-in for the IDE host platform: a step of a popup: what happens when a value is chosen.
package com.intellij.openapi.ui.popup;

import org.jetbrains.annotations.Nullable;

public interface PopupStep<T> {
  PopupStep FINAL_CHOICE = null;

  @Nullable
  String getTitle();

  @Nullable
  PopupStep onChosen(T selectedValue, boolean finalChoice);

  boolean hasSubstep(T selectedValue);

  void canceled();

  boolean isSpeedSearchEnabled();
}
