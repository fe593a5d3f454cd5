package com.intellij.persistence.database;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.ultimate.UltimateVerifier;

/**
 * Fills the Database tool window, behind the edition check.
 */
public class DataSourcesToolWindowFactory {
  private final UltimateVerifier myVerifier;

  public DataSourcesToolWindowFactory(UltimateVerifier verifier) {
    myVerifier = verifier;
  }

  public void createToolWindowContent(Project project, ToolWindow toolWindow) {
    throw new UnsupportedOperationException("D6: the Database view");
  }
}
