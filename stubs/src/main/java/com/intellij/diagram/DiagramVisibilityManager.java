// Stand-in for the IDE host platform: the visibility levels of a diagram's members (none are asked here).
package com.intellij.diagram;

public interface DiagramVisibilityManager {
}
