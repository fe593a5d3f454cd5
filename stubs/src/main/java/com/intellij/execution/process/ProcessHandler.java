// Stand-in for the IDE host platform: a running process as its listeners see it; a listener added after the end is told
// of the end at once.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<ProcessListener>();
  private final CountDownLatch myTerminated = new CountDownLatch(1);
  // counted down once the listeners were told of the end: waitFor returns after them
  private final CountDownLatch myListenersTold = new CountDownLatch(1);
  private volatile Integer myExitCode;

  public void addProcessListener(ProcessListener listener) {
    synchronized (myListeners) {
      myListeners.add(listener);
      if (!isProcessTerminated()) {
        return;
      }
    }
    // The IDE's handler only adds a late listener; here it gets processTerminated at once, on the
    // caller's thread.
    listener.processTerminated(new ProcessEvent(this, null, myExitCode));
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    for (ProcessListener listener : myListeners) {
      listener.startNotified(new ProcessEvent(this, null, 0));
    }
    startReading();
  }

  protected abstract void startReading();

  public abstract void destroyProcess();

  public abstract OutputStream getProcessInput();

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) {
      listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
    }
  }

  /**
   * processWillTerminate is never sent here, while the IDE's handler sends it before
   * processTerminated.
   */
  protected void notifyProcessTerminated(int exitCode) {
    final List<ProcessListener> listeners;
    synchronized (myListeners) {
      myExitCode = exitCode;
      listeners = new java.util.ArrayList<ProcessListener>(myListeners);
      myTerminated.countDown();
    }
    try {
      for (ProcessListener listener : listeners) {
        listener.processTerminated(new ProcessEvent(this, null, exitCode));
      }
    }
    finally {
      myListenersTold.countDown();
    }
  }

  public boolean isProcessTerminated() {
    return myTerminated.getCount() == 0;
  }

  public Integer getExitCode() {
    return myExitCode;
  }

  public void waitFor() {
    try {
      myListenersTold.await();
    }
    catch (InterruptedException ignored) {
    }
  }

  public boolean waitFor(long timeoutInMilliseconds) {
    try {
      return myListenersTold.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
    }
    catch (InterruptedException e) {
      return false;
    }
  }
}
