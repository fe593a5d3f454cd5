// Stand-in for the IDE host platform: makes tool window tabs.
package com.intellij.ui.content;

import javax.swing.JComponent;

public class ContentFactory {
  public static final Service SERVICE = new Service();

  public Content createContent(JComponent component, String displayName, boolean isLockable) {
    return new Content(component, displayName);
  }

  public static class Service {
    private final ContentFactory myFactory = new ContentFactory();

    public ContentFactory getInstance() {
      return myFactory;
    }
  }
}
