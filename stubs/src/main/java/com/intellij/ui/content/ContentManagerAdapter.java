// Stand-in for the IDE host platform: a content manager listener that does nothing.
package com.intellij.ui.content;

public class ContentManagerAdapter implements ContentManagerListener {
  public void contentAdded(ContentManagerEvent event) {
  }

  public void contentRemoved(ContentManagerEvent event) {
  }

  public void selectionChanged(ContentManagerEvent event) {
  }
}
