// Stand-in for the IDE host platform: opens the selected element on a double click.
package com.intellij.util;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.pom.Navigatable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class EditSourceOnDoubleClickHandler {
  private EditSourceOnDoubleClickHandler() {
  }

  public static void install(final JTree tree) {
    tree.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() != 2 || tree.getSelectionPath() == null) return;
        Object node = tree.getSelectionPath().getLastPathComponent();
        Object element = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : node;
        if (element instanceof NodeDescriptor) element = ((NodeDescriptor)element).getElement();
        if (element instanceof Navigatable && ((Navigatable)element).canNavigate()) {
          ((Navigatable)element).navigate(true);
        }
      }
    });
  }
}
