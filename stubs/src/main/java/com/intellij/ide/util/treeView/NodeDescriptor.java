// Stand-in for the IDE host platform: what a tree node shows for an element: text, icons, colour.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.project.Project;
import java.awt.Color;
import javax.swing.Icon;
import org.jetbrains.annotations.Nullable;

public abstract class NodeDescriptor<E> {
  protected final Project myProject;
  private final NodeDescriptor myParentDescriptor;

  protected String myName;
  protected Icon myOpenIcon;
  protected Icon myClosedIcon;
  protected Color myColor;

  public NodeDescriptor(Project project, @Nullable NodeDescriptor parentDescriptor) {
    myProject = project;
    myParentDescriptor = parentDescriptor;
  }

  @Nullable
  public NodeDescriptor getParentDescriptor() {
    return myParentDescriptor;
  }

  /**
   * Recomputes the presentation; true when it changed.
   */
  public abstract boolean update();

  public abstract E getElement();

  public int getWeight() {
    return 0;
  }

  public Project getProject() {
    return myProject;
  }

  public Icon getOpenIcon() {
    return myOpenIcon;
  }

  public Icon getClosedIcon() {
    return myClosedIcon;
  }

  public Color getColor() {
    return myColor;
  }

  public String toString() {
    return myName;
  }
}
