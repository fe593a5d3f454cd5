// Stand-in for the IDE host platform: fills a Swing tree from a tree structure: one node per element, holding its updated descriptor, children sorted by the comparator.
package com.intellij.ide.util.treeView;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.ActionCallback;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import org.jetbrains.annotations.Nullable;

public class AbstractTreeBuilder implements Disposable {
  private final JTree myTree;
  private final DefaultTreeModel myTreeModel;
  private final AbstractTreeStructure myTreeStructure;
  private final Comparator<NodeDescriptor> myComparator;
  private final AbstractTreeUi myUi = new AbstractTreeUi();

  public AbstractTreeBuilder(JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure,
                             @Nullable Comparator<NodeDescriptor> comparator) {
    myTree = tree;
    myTreeModel = treeModel;
    myTreeStructure = treeStructure;
    myComparator = comparator;
    myTree.setModel(myTreeModel);
  }

  public AbstractTreeStructure getTreeStructure() {
    return myTreeStructure;
  }

  public AbstractTreeUi getUi() {
    return myUi;
  }

  public void initRootNode() {
    rebuild();
  }

  /**
   * Rebuilds the whole tree at once, reselects what was selected before, and returns a callback
   * that is already done; the platform's builder queues the update and completes the callback
   * later.
   */
  public ActionCallback queueUpdate() {
    Set<Object> selected = getSelectedElements();
    rebuild();
    for (Object element : selected) {
      select(element);
    }
    return new ActionCallback.Done();
  }

  /**
   * Always done at once in this stub, unlike the platform, where the callback waits for pending
   * updates.
   */
  public ActionCallback getReady(Object requestor) {
    return new ActionCallback.Done();
  }

  private void rebuild() {
    Object rootElement = myTreeStructure.getRootElement();
    myTreeModel.setRoot(createNode(rootElement, null));
  }

  /**
   * Builds every descendant eagerly, unlike the platform's builder, which creates children as
   * nodes are expanded.
   */
  private DefaultMutableTreeNode createNode(Object element, @Nullable NodeDescriptor parentDescriptor) {
    NodeDescriptor descriptor = myTreeStructure.createDescriptor(element, parentDescriptor);
    descriptor.update();
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(descriptor);
    if (!myTreeStructure.isAlwaysLeaf(element)) {
      List<NodeDescriptor> children = new ArrayList<NodeDescriptor>();
      List<DefaultMutableTreeNode> childNodes = new ArrayList<DefaultMutableTreeNode>();
      for (Object child : myTreeStructure.getChildElements(element)) {
        DefaultMutableTreeNode childNode = createNode(child, descriptor);
        childNodes.add(childNode);
        children.add((NodeDescriptor)childNode.getUserObject());
      }
      if (myComparator != null) {
        final List<NodeDescriptor> order = new ArrayList<NodeDescriptor>(children);
        Collections.sort(order, myComparator);
        Collections.sort(childNodes, new Comparator<DefaultMutableTreeNode>() {
          public int compare(DefaultMutableTreeNode o1, DefaultMutableTreeNode o2) {
            return order.indexOf(o1.getUserObject()) - order.indexOf(o2.getUserObject());
          }
        });
      }
      for (DefaultMutableTreeNode childNode : childNodes) {
        node.add(childNode);
      }
    }
    return node;
  }

  public Set<Object> getSelectedElements() {
    return getSelectedElements(Object.class);
  }

  public <T> Set<T> getSelectedElements(Class<T> elementClass) {
    Set<T> result = new LinkedHashSet<T>();
    TreePath[] paths = myTree.getSelectionPaths();
    if (paths != null) {
      for (TreePath path : paths) {
        Object element = getElement(path.getLastPathComponent());
        if (elementClass.isInstance(element)) {
          result.add(elementClass.cast(element));
        }
      }
    }
    return result;
  }

  @Nullable
  private static Object getElement(Object node) {
    Object userObject = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)node).getUserObject() : null;
    return userObject instanceof NodeDescriptor ? ((NodeDescriptor)userObject).getElement() : null;
  }

  public void select(Object element) {
    Object root = myTreeModel.getRoot();
    if (!(root instanceof DefaultMutableTreeNode)) return;
    Enumeration nodes = ((DefaultMutableTreeNode)root).breadthFirstEnumeration();
    while (nodes.hasMoreElements()) {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)nodes.nextElement();
      if (element.equals(getElement(node))) {
        TreePath path = new TreePath(node.getPath());
        myTree.addSelectionPath(path);
        myTree.scrollPathToVisible(path);
        return;
      }
    }
  }

  /**
   * Empty in this stub; the platform's builder releases its tree UI here.
   */
  public void dispose() {
  }
}
