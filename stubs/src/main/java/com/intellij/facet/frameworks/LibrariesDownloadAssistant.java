// Stand-in for the IDE host platform: reads library download descriptors: artifact elements with their items.
package com.intellij.facet.frameworks;

import com.intellij.facet.frameworks.beans.Artifact;
import com.intellij.facet.frameworks.beans.ArtifactItem;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.JDOMUtil;
import java.io.IOException;
import java.net.URL;
import org.jdom.Document;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;

public class LibrariesDownloadAssistant {
  private static final Logger LOG = Logger.getInstance("#com.intellij.facet.frameworks.LibrariesDownloadAssistant");

  private LibrariesDownloadAssistant() {
  }

  /**
   * The artifacts of the group that the descriptors at the URLs list (a null URL, or one that cannot be read, is
   * skipped): {@code <artifact group="" name="" version=""><item name="" url=""/></artifact>}.
   */
  public static Artifact[] getVersions(String groupId, URL[] localUrls) {
    List<Artifact> result = new ArrayList<Artifact>();
    for (URL url : localUrls) {
      if (url == null) continue;
      final Document document;
      try {
        document = JDOMUtil.loadDocument(url.openStream());
      }
      catch (IOException e) {
        LOG.warn("Cannot read " + url, e);
        continue;
      }
      catch (JDOMException e) {
        LOG.warn("Cannot read " + url, e);
        continue;
      }
      for (Iterator it = document.getRootElement().getDescendants(new ElementFilter("artifact")); it.hasNext(); ) {
        Element artifact = (Element)it.next();
        String group = artifact.getAttributeValue("group");
        if (group != null && !group.equals(groupId)) continue;
        List<ArtifactItem> items = new ArrayList<ArtifactItem>();
        for (Object item : artifact.getChildren("item")) {
          items.add(new ArtifactItem(((Element)item).getAttributeValue("name"), ((Element)item).getAttributeValue("url")));
        }
        result.add(new Artifact(artifact.getAttributeValue("name"), artifact.getAttributeValue("version"),
                                items.toArray(new ArtifactItem[items.size()])));
      }
    }
    return result.toArray(new Artifact[result.size()]);
  }
}
