// Stand-in for the IDE host platform: reads library download descriptors.
package com.intellij.facet.frameworks;

import com.intellij.facet.frameworks.beans.Artifact;
import java.net.URL;

public class LibrariesDownloadAssistant {
  private LibrariesDownloadAssistant() {
  }

  public static Artifact[] getVersions(String groupId, URL[] localUrls) {
    throw new UnsupportedOperationException("D3: the data source properties dialog");
  }
}
