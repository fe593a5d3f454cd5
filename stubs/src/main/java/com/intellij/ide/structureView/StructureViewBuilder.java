// Stand-in for the IDE host platform: builds the structure view of a file.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
