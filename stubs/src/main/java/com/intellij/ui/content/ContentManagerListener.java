// Stand-in for the IDE host platform: told when tabs are added, removed and selected.
package com.intellij.ui.content;

import java.util.EventListener;

public interface ContentManagerListener extends EventListener {
  void contentAdded(ContentManagerEvent event);

  void contentRemoved(ContentManagerEvent event);

  void selectionChanged(ContentManagerEvent event);
}
