// Stand-in for the IDE host platform: a downloadable library version.
package com.intellij.facet.frameworks.beans;

public class Artifact {
  public String getName() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  public String getVersion() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  public ArtifactItem[] getItems() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }
}
