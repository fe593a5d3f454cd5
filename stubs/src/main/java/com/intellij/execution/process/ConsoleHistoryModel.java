// Stand-in for the IDE host platform: the history of a console's input, newest last, with the browsing position.
package com.intellij.execution.process;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.EmptyAction;
import com.intellij.util.PairProcessor;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

public class ConsoleHistoryModel {
  private final List<String> myHistory = new ArrayList<String>();
  private int myMaxHistorySize = 20;
  private int myIndex;

  public void addToHistory(String statement) {
    myHistory.remove(statement);
    myHistory.add(statement);
    while (myHistory.size() > myMaxHistorySize) {
      myHistory.remove(0);
    }
    myIndex = myHistory.size();
  }

  public int getMaxHistorySize() {
    return myMaxHistorySize;
  }

  public void setMaxHistorySize(int maxHistorySize) {
    myMaxHistorySize = maxHistorySize;
  }

  public boolean hasHistory(boolean next) {
    return next ? myIndex < myHistory.size() - 1 : myIndex > 0;
  }

  @Nullable
  public String getHistoryNext() {
    if (myIndex < myHistory.size()) myIndex++;
    return myIndex < myHistory.size() ? myHistory.get(myIndex) : null;
  }

  @Nullable
  public String getHistoryPrev() {
    if (myIndex > 0) myIndex--;
    return myHistory.isEmpty() ? null : myHistory.get(myIndex);
  }

  public static AnAction createHistoryAction(final ConsoleHistoryModel model, final boolean next, final PairProcessor<AnActionEvent, String> processor) {
    final AnAction action = new AnAction() {
      public void update(AnActionEvent e) {
        e.getPresentation().setEnabled(model.hasHistory(next));
      }

      public void actionPerformed(AnActionEvent e) {
        processor.process(e, next ? model.getHistoryNext() : model.getHistoryPrev());
      }
    };
    // the shortcuts of the host's history actions
    EmptyAction.setupAction(action, next ? "Console.History.Next" : "Console.History.Previous", null);
    return action;
  }
}
