// Stand-in for the IDE host platform: a drop target that also takes drops from outside.
package com.intellij.ide.dnd;

public interface DnDNativeTarget extends DnDTarget {
}
