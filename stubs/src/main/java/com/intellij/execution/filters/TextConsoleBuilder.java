// Stand-in for the IDE host platform: makes a text console with the filters added to the builder.
package com.intellij.execution.filters;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class TextConsoleBuilder {
  private final Project myProject;
  private final List<Filter> myFilters = new ArrayList<Filter>();

  TextConsoleBuilder(Project project) {
    myProject = project;
  }

  public ConsoleView getConsole() {
    final ConsoleView console = new ConsoleViewImpl(myProject, false);
    for (Filter filter : myFilters) {
      console.addMessageFilter(filter);
    }
    return console;
  }

  public void addFilter(Filter filter) {
    myFilters.add(filter);
  }
}
