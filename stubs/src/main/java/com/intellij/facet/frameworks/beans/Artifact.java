// Stand-in for the IDE host platform: a downloadable library version.
package com.intellij.facet.frameworks.beans;

public class Artifact {
  private final String myName;
  private final String myVersion;
  private final ArtifactItem[] myItems;

  public Artifact(String name, String version, ArtifactItem[] items) {
    myName = name;
    myVersion = version;
    myItems = items;
  }

  public String getName() {
    return myName;
  }

  public String getVersion() {
    return myVersion;
  }

  public ArtifactItem[] getItems() {
    return myItems;
  }
}
