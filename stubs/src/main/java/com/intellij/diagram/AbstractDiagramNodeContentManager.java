// Stand-in for the IDE host platform: the base of node content managers.
package com.intellij.diagram;

public abstract class AbstractDiagramNodeContentManager implements DiagramNodeContentManager {
}
