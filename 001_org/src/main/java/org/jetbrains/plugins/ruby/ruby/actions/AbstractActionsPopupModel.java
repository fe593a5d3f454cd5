/*
 * Holds the project and the component an actions popup was opened from, for subclasses that list
 * entry names and perform the entry chosen by name.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.openapi.project.Project;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of an actions popup, and what choosing one does.
 */
public abstract class AbstractActionsPopupModel {
  protected final Project myProject;
  protected final Component myComponent;

  protected AbstractActionsPopupModel(@NotNull final Project project, @NotNull final Component component) {
    myProject = project;
    myComponent = component;
  }

  @NotNull
  public abstract String[] getElementNames();

  public abstract void performAction(@NotNull String name);
}
