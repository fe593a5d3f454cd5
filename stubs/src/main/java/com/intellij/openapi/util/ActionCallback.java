// Stand-in for the IDE host platform: the outcome of an action that may end later: runs the waiting runnables when done.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
  private boolean myDone;
  private boolean myRejected;
  private final List<Runnable> myDoneRunnables = new ArrayList<Runnable>();
  private final List<Runnable> myRejectedRunnables = new ArrayList<Runnable>();

  public void setDone() {
    List<Runnable> runnables;
    synchronized (this) {
      if (myDone || myRejected) return;
      myDone = true;
      runnables = new ArrayList<Runnable>(myDoneRunnables);
    }
    for (Runnable runnable : runnables) runnable.run();
  }

  public void setRejected() {
    List<Runnable> runnables;
    synchronized (this) {
      if (myDone || myRejected) return;
      myRejected = true;
      runnables = new ArrayList<Runnable>(myRejectedRunnables);
    }
    for (Runnable runnable : runnables) runnable.run();
  }

  public synchronized boolean isDone() {
    return myDone;
  }

  public synchronized boolean isRejected() {
    return myRejected;
  }

  public synchronized boolean isProcessed() {
    return myDone || myRejected;
  }

  public ActionCallback doWhenDone(Runnable runnable) {
    synchronized (this) {
      if (!myDone) {
        myDoneRunnables.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public ActionCallback doWhenRejected(Runnable runnable) {
    synchronized (this) {
      if (!myRejected) {
        myRejectedRunnables.add(runnable);
        return this;
      }
    }
    runnable.run();
    return this;
  }

  public static class Done extends ActionCallback {
    public Done() {
      setDone();
    }
  }

  public static class Rejected extends ActionCallback {
    public Rejected() {
      setRejected();
    }
  }


  public ActionCallback doWhenProcessed(Runnable runnable) {
    doWhenDone(runnable);
    return doWhenRejected(runnable);
  }
}
