// Stand-in for the IDE host platform: a project's settings for HTML exports: the output folder (none: the caller's
// default) and whether the result opens in a browser (a project service).
package com.intellij.codeEditor.printing;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

public class ExportToHTMLSettings {
  public String OUTPUT_DIRECTORY;
  public boolean OPEN_IN_BROWSER;

  public static ExportToHTMLSettings getInstance(Project project) {
    return ServiceManager.getService(project, ExportToHTMLSettings.class);
  }
}
