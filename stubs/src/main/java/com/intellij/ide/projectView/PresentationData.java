// Stand-in for the IDE host platform: a node's text fragments, location, icons and tooltip.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.util.Comparing;
import com.intellij.ui.SimpleTextAttributes;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Icon;

public class PresentationData implements ItemPresentation {
  private final List<PresentableNodeDescriptor.ColoredFragment> myColoredText = new ArrayList<PresentableNodeDescriptor.ColoredFragment>();
  private String myPresentableText;
  private Icon myOpenIcon;
  private Icon myClosedIcon;
  private String myTooltip;
  private Color myForcedTextForeground;
  private boolean myChanged;
  private String myLocationString;

  public PresentationData() {
  }

  /**
   * attributesKey is ignored in this stub, while the platform keeps it as the presentation's text
   * attributes key.
   */
  public PresentationData(String presentableText, String locationString, Icon openIcon, Icon closedIcon, TextAttributesKey attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myOpenIcon = openIcon;
    myClosedIcon = closedIcon;
  }

  public String getLocationString() {
    return myLocationString;
  }

  public void setChanged(boolean changed) {
    myChanged = changed;
  }

  public boolean isChanged() {
    return myChanged;
  }

  public void setIcons(Icon icon) {
    myOpenIcon = icon;
    myClosedIcon = icon;
  }

  public void setOpenIcon(Icon icon) {
    myOpenIcon = icon;
  }

  public void setClosedIcon(Icon icon) {
    myClosedIcon = icon;
  }

  public Icon getIcon(boolean open) {
    return open ? myOpenIcon : myClosedIcon;
  }

  public void addText(PresentableNodeDescriptor.ColoredFragment fragment) {
    myColoredText.add(fragment);
  }

  public void addText(String text, SimpleTextAttributes attributes) {
    addText(new PresentableNodeDescriptor.ColoredFragment(text, attributes));
  }

  public List<PresentableNodeDescriptor.ColoredFragment> getColoredText() {
    return myColoredText;
  }

  public void setPresentableText(String text) {
    myPresentableText = text;
  }

  /**
   * The text set, else the coloured fragments joined.
   */
  public String getPresentableText() {
    if (myPresentableText != null || myColoredText.isEmpty()) return myPresentableText;
    StringBuilder text = new StringBuilder();
    for (PresentableNodeDescriptor.ColoredFragment fragment : myColoredText) {
      text.append(fragment.getText());
    }
    return text.toString();
  }

  public void setTooltip(String tooltip) {
    myTooltip = tooltip;
  }

  public String getTooltip() {
    return myTooltip;
  }

  public void setForcedTextForeground(Color color) {
    myForcedTextForeground = color;
  }

  public Color getForcedTextForeground() {
    return myForcedTextForeground;
  }

  /**
   * The location string takes no part in equality here, while the platform's PresentationData
   * compares it too.
   */
  public boolean equals(Object o) {
    if (!(o instanceof PresentationData)) return false;
    PresentationData p = (PresentationData)o;
    return myColoredText.equals(p.myColoredText) && Comparing.equal(myPresentableText, p.myPresentableText) &&
           myOpenIcon == p.myOpenIcon && myClosedIcon == p.myClosedIcon && Comparing.equal(myTooltip, p.myTooltip) &&
           Comparing.equal(myForcedTextForeground, p.myForcedTextForeground);
  }

  public int hashCode() {
    return myColoredText.hashCode();
  }
}
