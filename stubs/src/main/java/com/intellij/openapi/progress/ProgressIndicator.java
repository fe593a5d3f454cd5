// Stand-in for the IDE host platform: the progress of a task: texts shown to the user and a cancel flag.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
  void setText(String text);

  String getText();

  void setText2(String text);

  String getText2();

  void setFraction(double fraction);

  void setIndeterminate(boolean indeterminate);

  void cancel();

  boolean isRunning();

  boolean isCanceled();

  void checkCanceled();
}
