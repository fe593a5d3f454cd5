// Stand-in for the IDE host platform: the values of a list popup.
package com.intellij.openapi.ui.popup;

import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ListPopupStep<T> extends PopupStep<T> {
  @NotNull
  List<T> getValues();

  @NotNull
  String getTextFor(T value);

  @Nullable
  Icon getIconFor(T value);

  @Nullable
  ListSeparator getSeparatorAbove(T value);

  int getDefaultOptionIndex();
}
