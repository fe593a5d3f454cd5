// Stand-in for the IDE host platform: a tree node with a text, icons and a colour; equal when its equality objects are.
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.ui.update.ComparableObject;
import com.intellij.util.ui.update.ComparableObjectCheck;
import java.awt.Color;
import javax.swing.Icon;
import org.jetbrains.annotations.Nullable;

public abstract class SimpleNode extends PresentableNodeDescriptor implements ComparableObject {
  private String myNodeText;
  private String myTooltip;
  private boolean myHasError;

  protected SimpleNode(Project project, @Nullable NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  protected final void update(PresentationData presentation) {
    doUpdate();
    presentation.setOpenIcon(myOpenIcon);
    presentation.setClosedIcon(myClosedIcon);
    presentation.addText(myNodeText, myHasError
                                     ? new SimpleTextAttributes(SimpleTextAttributes.STYLE_WAVED, myColor, Color.RED)
                                     : new SimpleTextAttributes(SimpleTextAttributes.STYLE_PLAIN, myColor));
    presentation.setForcedTextForeground(myColor);
    presentation.setTooltip(myTooltip);
  }

  protected void doUpdate() {
  }

  public final void setIcons(Icon closed, Icon open) {
    myClosedIcon = closed;
    myOpenIcon = open;
  }

  public final void setNodeText(String text, String tooltip, boolean hasError) {
    myNodeText = text;
    myTooltip = tooltip;
    myHasError = hasError;
  }

  public abstract SimpleNode[] getChildren();

  public Object getElement() {
    return this;
  }

  public Object[] getEqualityObjects() {
    return new Object[]{this};
  }

  public boolean equals(Object o) {
    return ComparableObjectCheck.equals(this, o);
  }

  public int hashCode() {
    return ComparableObjectCheck.hashCode(this, super.hashCode());
  }
}
