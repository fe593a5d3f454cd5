// Stand-in for the IDE host platform: the tabs of a tool window, in a tabbed pane.
package com.intellij.ui.content;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Disposer;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import org.jetbrains.annotations.Nullable;

public class ContentManager {
  private final List<Content> myContents = new ArrayList<Content>();
  private final List<ContentManagerListener> myListeners = new ArrayList<ContentManagerListener>();
  private final List<DataProvider> myDataProviders = new ArrayList<DataProvider>();
  private final JTabbedPane myTabs = new JTabbedPane();

  public JComponent getComponent() {
    return myTabs;
  }

  public void addContent(Content content) {
    myContents.add(content);
    content.setManager(this);
    myTabs.addTab(content.getDisplayName(), content.getComponent());
    for (ContentManagerListener listener : new ArrayList<ContentManagerListener>(myListeners)) {
      listener.contentAdded(new ContentManagerEvent(this, content, myContents.size() - 1));
    }
  }

  /**
   * Removes the tab; with dispose, its disposer is disposed too.
   */
  public boolean removeContent(Content content, boolean dispose) {
    int index = myContents.indexOf(content);
    if (index < 0) return false;
    myContents.remove(index);
    myTabs.removeTabAt(index);
    content.setManager(null);
    for (ContentManagerListener listener : new ArrayList<ContentManagerListener>(myListeners)) {
      listener.contentRemoved(new ContentManagerEvent(this, content, index));
    }
    if (dispose && content.getDisposer() != null) {
      Disposer.dispose(content.getDisposer());
    }
    return true;
  }

  @Nullable
  public Content getContent(int index) {
    return index >= 0 && index < myContents.size() ? myContents.get(index) : null;
  }

  public int getContentCount() {
    return myContents.size();
  }

  public Content[] getContents() {
    return myContents.toArray(new Content[myContents.size()]);
  }

  /**
   * requestFocus and forcedFocus are ignored in this stub, whereas the platform can move focus
   * into the selected tab.
   */
  public void setSelectedContent(Content content, boolean requestFocus, boolean forcedFocus) {
    int index = myContents.indexOf(content);
    if (index >= 0) {
      myTabs.setSelectedIndex(index);
      for (ContentManagerListener listener : new ArrayList<ContentManagerListener>(myListeners)) {
        listener.selectionChanged(new ContentManagerEvent(this, content, index));
      }
    }
  }

  public ActionCallback setSelectedContentCB(Content content, boolean requestFocus, boolean forcedFocus) {
    setSelectedContent(content, requestFocus, forcedFocus);
    return new ActionCallback.Done();
  }

  public void addContentManagerListener(ContentManagerListener listener) {
    myListeners.add(listener);
  }

  /**
   * Providers are only stored in this stub and never asked, whereas the platform consults a
   * content manager's data providers for data requests.
   */
  public void addDataProvider(DataProvider provider) {
    myDataProviders.add(provider);
  }


  @Nullable
  public Content getContent(JComponent component) {
    for (Content content : myContents) {
      if (content.getComponent() == component) return content;
    }
    return null;
  }
}
