// Stand-in for the IDE host platform: orders node descriptors by weight, then name.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;
import java.util.Comparator;

public class WeightBasedComparator implements Comparator<NodeDescriptor> {
  public static final WeightBasedComparator INSTANCE = new WeightBasedComparator(false);
  public static final WeightBasedComparator FULL_INSTANCE = new WeightBasedComparator(true);

  private final boolean myCompareToString;

  public WeightBasedComparator(boolean compareToString) {
    myCompareToString = compareToString;
  }

  public int compare(NodeDescriptor o1, NodeDescriptor o2) {
    int w1 = o1.getWeight();
    int w2 = o2.getWeight();
    if (w1 != w2) return w1 - w2;
    if (!myCompareToString) return 0;
    return String.valueOf(o1).compareToIgnoreCase(String.valueOf(o2));
  }
}
