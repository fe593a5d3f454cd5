// Stand-in for the IDE host platform: an invocation of an action with its data context.
package com.intellij.openapi.actionSystem;

import java.awt.event.InputEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AnActionEvent {
  private final DataContext myDataContext;
  private final Presentation myPresentation;
  private InputEvent myInputEvent;
  private String myPlace = "";

  /**
   * The action manager and modifiers passed to this constructor are ignored here, while the
   * platform's event keeps the modifiers.
   */
  public AnActionEvent(@NotNull DataContext dataContext, @NotNull Presentation presentation) {
    myDataContext = dataContext;
    myPresentation = presentation;
  }

  public AnActionEvent(@Nullable InputEvent inputEvent, @NotNull DataContext dataContext, String place, @NotNull Presentation presentation,
                       ActionManager actionManager, int modifiers) {
    this(dataContext, presentation);
    myInputEvent = inputEvent;
    myPlace = place;
  }

  @Nullable
  public InputEvent getInputEvent() {
    return myInputEvent;
  }

  public String getPlace() {
    return myPlace;
  }

  @NotNull
  public DataContext getDataContext() {
    return myDataContext;
  }

  @Nullable
  public <T> T getData(@NotNull DataKey<T> key) {
    return key.getData(myDataContext);
  }

  @NotNull
  public Presentation getPresentation() {
    return myPresentation;
  }
}
