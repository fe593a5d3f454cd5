// Stand-in for the IDE host platform: one file of a downloadable library.
package com.intellij.facet.frameworks.beans;

public class ArtifactItem {
  public String getName() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }

  public String getUrl() {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }
}
