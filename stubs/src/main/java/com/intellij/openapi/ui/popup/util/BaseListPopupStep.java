// Stand-in for the IDE host platform: a list popup step over a list of values.
package com.intellij.openapi.ui.popup.util;

import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.ListSeparator;
import com.intellij.openapi.ui.popup.PopupStep;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BaseListPopupStep<T> implements ListPopupStep<T> {
  private final String myTitle;
  private final List<T> myValues;
  private int myDefaultOptionIndex = -1;

  public BaseListPopupStep(@Nullable String title, List<? extends T> values) {
    myTitle = title;
    myValues = new ArrayList<T>(values);
  }

  public String getTitle() {
    return myTitle;
  }

  @NotNull
  public List<T> getValues() {
    return myValues;
  }

  @NotNull
  public String getTextFor(T value) {
    return String.valueOf(value);
  }

  public Icon getIconFor(T value) {
    return null;
  }

  public ListSeparator getSeparatorAbove(T value) {
    return null;
  }

  public int getDefaultOptionIndex() {
    return myDefaultOptionIndex;
  }

  public void setDefaultOptionIndex(int index) {
    myDefaultOptionIndex = index;
  }

  public PopupStep onChosen(T selectedValue, boolean finalChoice) {
    return FINAL_CHOICE;
  }

  public boolean hasSubstep(T selectedValue) {
    return false;
  }

  public void canceled() {
  }

  public boolean isSpeedSearchEnabled() {
    return false;
  }
}
