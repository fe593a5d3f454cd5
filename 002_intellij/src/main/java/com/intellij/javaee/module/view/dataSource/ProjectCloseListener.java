package com.intellij.javaee.module.view.dataSource;

import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.ui.Messages;

/**
 * While a data source connects, asks before its project closes; a close the user allows cancels the connection
 * and closes the project once it has stopped.
 */
public class ProjectCloseListener extends ProjectManagerAdapter {
  private final Project myProject;
  private final ProgressIndicator myIndicator;
  private final String myTitle;
  private final String myMessage;
  private boolean myCloseRequested;

  public ProjectCloseListener(Project project, ProgressIndicator indicator, String title, String message) {
    myProject = project;
    myIndicator = indicator;
    myTitle = title;
    myMessage = message;
  }

  public boolean canCloseProject(Project project) {
    if (project != myProject || !myIndicator.isRunning()) return true;
    if (Messages.showYesNoDialog(project, myMessage, myTitle, Messages.getQuestionIcon()) == Messages.YES) {
      myCloseRequested = true;
      myIndicator.cancel();
    }
    return false;
  }

  public void scheduleProjectCloseIfRequested() {
    if (myCloseRequested) {
      ProjectManager.getInstance().closeProject(myProject);
    }
  }
}
