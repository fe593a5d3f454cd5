// Stand-in for the IDE host platform: restarts highlighting: nothing is highlighted on this host.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;

public class DaemonCodeAnalyzer {
  private static final DaemonCodeAnalyzer ourInstance = new DaemonCodeAnalyzer();

  public static DaemonCodeAnalyzer getInstance(Project project) {
    return ourInstance;
  }

  public void restart() {
  }
}
