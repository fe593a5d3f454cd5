/*
 * A tree node that wraps one fixed element, and that element alone decides node equality. On each
 * update, doUpdate takes the icons, text and tooltip from the overridable getNew* hooks.
 * Subclasses must supply the text, while the other hooks default to the current values or to the
 * text. By default the node has no children and answers only the delete-provider data request.
 */
package com.intellij.ui.treeStructure;

import com.intellij.ide.DeleteProvider;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;

import java.awt.Color;

import javax.swing.Icon;

import org.jetbrains.annotations.Nullable;

public abstract class SimpleElementNode<P> extends SimpleNode implements TypeSafeDataProvider {
  /**
   * A shared zero-length array returned by getChildren, so leaf nodes allocate nothing.
   */
  public static final SimpleElementNode[] EMPTY_ARRAY = new SimpleElementNode[0];

  private final P myElement;
  private String myTooltip;

  protected SimpleElementNode(Project project, NodeDescriptor parentDescriptor, P element) {
    super(project, parentDescriptor);
    myElement = element;
  }

  public final P getElement() {
    return myElement;
  }

  /**
   * Two nodes wrapping equal elements count as the same node.
   */
  public Object[] getEqualityObjects() {
    return new Object[]{myElement};
  }

  protected void doUpdate() {
    setIcons(getNewClosedIcon(), getNewOpenIcon());

    final String nodeText = getNewNodeText();
    // Null or empty text falls back to a localized placeholder. The last argument is true when
    // isValid() returns false.
    setNodeText(StringUtil.isNotEmpty(nodeText) ? nodeText : DatabaseMessages.message("node.noname"), null, !isValid());
    // The default tooltip is the raw hook text, so it can be null even when the placeholder is
    // shown.
    myTooltip = getNewTooltip();
  }

  protected P updateElement() {
    return myElement;
  }

  @Nullable
  protected abstract String getNewNodeText();

  @Nullable
  protected Icon getNewOpenIcon() {
    return myOpenIcon;
  }

  @Nullable
  protected Icon getNewClosedIcon() {
    return myClosedIcon;
  }

  protected Color getNewColor() {
    return myColor;
  }

  public SimpleElementNode[] getChildren() {
    return EMPTY_ARRAY;
  }

  public String getTooltip() {
    return myTooltip;
  }

  @Nullable
  public String getNewTooltip() {
    return getNewNodeText();
  }

  public int getWeight() {
    return 0;
  }

  @Nullable
  protected DeleteProvider getDeleteProvider() {
    return null;
  }

  public void calcData(final DataKey key, final DataSink sink) {
    // Other keys leave the sink untouched. By default this puts a null provider.
    if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.equals(key)) sink.put(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, getDeleteProvider());
  }

  @Nullable
  public String getComment() {
    return null;
  }

  public boolean isValid() {
    return true;
  }

}
