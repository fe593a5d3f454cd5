// Stand-in for the IDE host platform: runs code when the project is indexed; the stand-in has no indexing, so always.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

public class DumbService {
  private static final DumbService ourInstance = new DumbService();

  public static DumbService getInstance(Project project) {
    return ourInstance;
  }

  public void runWhenSmart(Runnable runnable) {
    runnable.run();
  }

  public void smartInvokeLater(Runnable runnable) {
    ApplicationManager.getApplication().invokeLater(runnable);
  }
}
