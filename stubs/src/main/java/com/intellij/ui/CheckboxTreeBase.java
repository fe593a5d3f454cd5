// Stand-in for the IDE host platform: a tree whose checked nodes show a check box before their text; a click on it, or space on a selected node, toggles the node.
package com.intellij.ui;

import com.intellij.ui.treeStructure.Tree;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class CheckboxTreeBase extends Tree {
  public CheckboxTreeBase(final CheckboxTreeCellRendererBase cellRenderer, CheckedTreeNode root) {
    super(new DefaultTreeModel(root));
    setCellRenderer(cellRenderer);
    setRootVisible(false);
    setShowsRootHandles(true);
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        TreePath path = getPathForLocation(e.getX(), e.getY());
        Rectangle bounds = path == null ? null : getPathBounds(path);
        if (bounds == null || e.getX() > bounds.x + cellRenderer.myCheckbox.getPreferredSize().width) return;
        toggle(path);
      }
    });
    addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_SPACE && getSelectionPath() != null) {
          toggle(getSelectionPath());
          e.consume();
        }
      }
    });
  }

  private void toggle(TreePath path) {
    Object node = path.getLastPathComponent();
    if (node instanceof CheckedTreeNode) {
      CheckedTreeNode checkedNode = (CheckedTreeNode)node;
      // Only this node changes, unlike the platform's tree, which by its check policy can also
      // check or clear the node's children and parents.
      checkedNode.setChecked(!checkedNode.isChecked());
      onNodeStateChanged(checkedNode);
      repaint();
    }
  }

  protected void onNodeStateChanged(CheckedTreeNode node) {
  }

  /**
   * A check box for checked nodes, then the text the subclass appends.
   */
  public abstract static class CheckboxTreeCellRendererBase extends JPanel implements TreeCellRenderer {
    private final ColoredTreeCellRenderer myTextRenderer = new ColoredTreeCellRenderer() {
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      }
    };
    final JCheckBox myCheckbox = new JCheckBox();

    protected CheckboxTreeCellRendererBase() {
      super(new BorderLayout());
      myCheckbox.setOpaque(false);
      add(myCheckbox, BorderLayout.WEST);
      add(myTextRenderer, BorderLayout.CENTER);
    }

    public final Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
                                                        boolean hasFocus) {
      myCheckbox.setVisible(value instanceof CheckedTreeNode);
      if (value instanceof CheckedTreeNode) {
        myCheckbox.setSelected(((CheckedTreeNode)value).isChecked());
      }
      myTextRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      customizeRenderer(tree, value, selected, expanded, leaf, row, hasFocus);
      return this;
    }

    public abstract void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus);

    public ColoredTreeCellRenderer getTextRenderer() {
      return myTextRenderer;
    }
  }
}
