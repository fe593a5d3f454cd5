// Stand-in for the IDE host platform: a node descriptor that fills presentation data.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.SimpleTextAttributes;
import org.jetbrains.annotations.Nullable;

public abstract class PresentableNodeDescriptor<E> extends NodeDescriptor<E> {
  private PresentationData myPresentation;

  protected PresentableNodeDescriptor(Project project, @Nullable NodeDescriptor parentDescriptor) {
    super(project, parentDescriptor);
  }

  public final boolean update() {
    PresentationData presentation = new PresentationData();
    update(presentation);
    boolean changed = myPresentation == null || !presentation.equals(myPresentation);
    myPresentation = presentation;
    myName = presentation.getPresentableText();
    myOpenIcon = presentation.getIcon(true);
    myClosedIcon = presentation.getIcon(false);
    myColor = presentation.getForcedTextForeground();
    return changed;
  }

  protected abstract void update(PresentationData presentation);

  public PresentationData getPresentation() {
    if (myPresentation == null) update();
    return myPresentation;
  }

  @Nullable
  public String getTooltip() {
    return getPresentation().getTooltip();
  }

  /**
   * A piece of a node's text with its style.
   */
  public static class ColoredFragment {
    private final String myText;
    private final String myToolTip;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      this(text, null, attributes);
    }

    public ColoredFragment(String text, String toolTip, SimpleTextAttributes attributes) {
      myText = text;
      myToolTip = toolTip;
      myAttributes = attributes;
    }

    public String getText() {
      return myText;
    }

    public String getToolTip() {
      return myToolTip;
    }

    public SimpleTextAttributes getAttributes() {
      return myAttributes;
    }

    public boolean equals(Object o) {
      if (!(o instanceof ColoredFragment)) return false;
      ColoredFragment f = (ColoredFragment)o;
      return Comparing.equal(myText, f.myText) && Comparing.equal(myToolTip, f.myToolTip) && Comparing.equal(myAttributes, f.myAttributes);
    }

    public int hashCode() {
      return myText == null ? 0 : myText.hashCode();
    }
  }
}
