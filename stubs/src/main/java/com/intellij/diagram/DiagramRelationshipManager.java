// Stand-in for the IDE host platform: the relationships a provider offers beside its model's edges (none are asked here).
package com.intellij.diagram;

public interface DiagramRelationshipManager<T> {
}
