// Stand-in for the IDE host platform: how a process is waited for: cancellable or not, a title, a timeout in seconds
// (none when not positive) and a function that tells when to cancel.
package com.intellij.execution;

import com.intellij.util.Function;

public abstract class ExecutionMode {
  private final boolean myCancelable;
  private final String myTitle;
  private final int myTimeout;
  private Function<Object, Boolean> myShouldCancelFun;

  protected ExecutionMode(boolean cancelable, String title, int timeout) {
    myCancelable = cancelable;
    myTitle = title;
    myTimeout = timeout;
  }

  public boolean isCancelable() {
    return myCancelable;
  }

  public String getTitle() {
    return myTitle;
  }

  public int getTimeout() {
    return myTimeout;
  }

  public Function<Object, Boolean> getShouldCancelFun() {
    return myShouldCancelFun;
  }

  public void setShouldCancelFun(Function<Object, Boolean> shouldCancelFun) {
    myShouldCancelFun = shouldCancelFun;
  }
}
