package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.console.LanguageConsoleViewImpl;
import com.intellij.execution.filters.Filter;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

/**
 * The view of a Ruby console: its message filters find the links in the console's history.
 */
public class RubyLanguageConsoleView extends LanguageConsoleViewImpl {
  private final List<Filter> myFilters = new ArrayList<Filter>();

  public RubyLanguageConsoleView(final Project project, final String title) {
    super(project, new RubyLanguageConsole(project, title));
  }

  public void addMessageFilter(final Filter filter) {
    myFilters.add(filter);
  }

  /**
   * Hands the filters added so far to the console: the first is its own, a second the predefined one.
   */
  public void initFilters() {
    final RubyLanguageConsole console = (RubyLanguageConsole)getConsole();
    console.setCustomFilter(myFilters.isEmpty() ? null : myFilters.get(0));
    console.setPredefinedMessageFilter(myFilters.size() < 2 ? null : myFilters.get(1));
  }
}
