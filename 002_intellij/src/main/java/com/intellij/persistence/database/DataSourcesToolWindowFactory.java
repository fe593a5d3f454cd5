/*
 * Fills the Database tool window. Once the edition check passes, it builds a DatabaseView and adds
 * it as a content of the window. Otherwise it marks the window unavailable and adds nothing.
 */
package com.intellij.persistence.database;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.persistence.database.view.DatabaseView;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ultimate.UltimateVerifier;

/**
 * Fills the Database tool window, behind the edition check: a refused edition leaves the window empty and unavailable.
 */
public class DataSourcesToolWindowFactory {
  private final UltimateVerifier myVerifier;

  public DataSourcesToolWindowFactory(UltimateVerifier verifier) {
    myVerifier = verifier;
  }

  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    if (!myVerifier.isUltimate()) {
      toolWindow.setAvailable(false, null);
      return;
    }
    final DatabaseView view = new DatabaseView(project);
    final Content content = ContentFactory.SERVICE.getInstance().createContent(view.getComponent(), "", false);
    // Disposing the content disposes the view, which ties the view's lifetime to the tool window
    // content.
    content.setDisposer(view);
    toolWindow.getContentManager().addContent(content);
  }
}
