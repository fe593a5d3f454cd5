/*
 * Checks two small UI pieces. EmptyPanel shows its text in the label placed at its layout's south
 * edge, and that label follows later setText calls. A SimpleElementNode subclass reads its text,
 * validity and delete provider from values the test changes between updates. A second update
 * therefore reports a change, and calcData answers the delete-provider key but not the project
 * key.
 */
package com.intellij.ui.treeStructure;

import com.intellij.ide.DeleteProvider;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.ui.SimpleTextAttributes;
import org.junit.Test;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import javax.swing.JLabel;

import static org.junit.Assert.*;

// The empty-text panel, and the tree node over an element that the Database view builds on.
public class SimpleElementNodeTest {
  @Test
  public void emptyPanelShowsItsTextAtTheBottom() {
    EmptyPanel panel = new EmptyPanel("No data sources");
    // The label is taken from the layout's SOUTH slot, not by child index, so moving it elsewhere
    // in the panel breaks this lookup.
    JLabel label = (JLabel)((BorderLayout)panel.getLayout()).getLayoutComponent(BorderLayout.SOUTH);
    assertEquals("No data sources", label.getText());
    panel.setText("Loading...");
    assertEquals("Loading...", label.getText());
    assertSame(panel, panel.getComponent());
  }

  @Test
  public void nodeShowsItsElementsTextOrNoNameAndMarksAnInvalidOne() {
    // One-element arrays let the anonymous node read values that the test changes after the node
    // is built, since captured locals must be final.
    final String[] text = {"orders"};
    final boolean[] valid = {true};
    final DeleteProvider deleteProvider = new DeleteProvider() {
      public void deleteElement(DataContext dataContext) {
      }

      public boolean canDeleteElement(DataContext dataContext) {
        return true;
      }
    };
    SimpleElementNode<String> node = new SimpleElementNode<String>(null, null, "table") {
      protected String getNewNodeText() {
        return text[0];
      }

      public boolean isValid() {
        return valid[0];
      }

      protected DeleteProvider getDeleteProvider() {
        return deleteProvider;
      }
    };
    // Valid element with a non-empty name: the name becomes both the display text and the tooltip,
    // and the first text fragment is not waved.
    node.update();
    assertEquals("orders", node.toString());
    assertEquals("orders", node.getTooltip());
    assertFalse(node.getPresentation().getColoredText().get(0).getAttributes().isWaved());

    // Empty text and an invalid element together: update returns true, the empty name is shown as
    // "<no name>" while the tooltip stays empty, and the fragment becomes waved.
    text[0] = "";
    valid[0] = false;
    assertTrue(node.update());
    assertEquals("<no name>", node.toString());
    assertEquals("", node.getTooltip());
    SimpleTextAttributes attributes = node.getPresentation().getColoredText().get(0).getAttributes();
    assertTrue(attributes.isWaved());

    // Values are stored under the key's name so the test can see which keys the node put into the
    // sink.
    final Map<String, Object> data = new HashMap<String, Object>();
    DataSink sink = new DataSink() {
      public <T> void put(DataKey<T> key, T value) {
        data.put(key.getName(), value);
      }
    };
    node.calcData(PlatformDataKeys.PROJECT, sink);
    assertTrue(data.isEmpty());
    node.calcData(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, sink);
    assertSame(deleteProvider, data.get(PlatformDataKeys.DELETE_ELEMENT_PROVIDER.getName()));
  }
}
