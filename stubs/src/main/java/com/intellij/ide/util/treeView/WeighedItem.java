// Stand-in for the IDE host platform: an item sorted by weight.
package com.intellij.ide.util.treeView;

public interface WeighedItem {
}
