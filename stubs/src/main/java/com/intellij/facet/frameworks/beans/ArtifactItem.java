// Stand-in for the IDE host platform: one file of a downloadable library.
package com.intellij.facet.frameworks.beans;

public class ArtifactItem {
  private final String myName;
  private final String myUrl;

  public ArtifactItem(String name, String url) {
    myName = name;
    myUrl = url;
  }

  public String getName() {
    return myName;
  }

  public String getUrl() {
    return myUrl;
  }
}
