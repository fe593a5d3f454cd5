// Stand-in for the IDE host platform: runs requests after a delay, on the Swing thread or a pooled one.
package com.intellij.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Disposer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import javax.swing.Timer;

public class Alarm implements Disposable {
  public enum ThreadToUse {
    SWING_THREAD, SHARED_THREAD, POOLED_THREAD
  }

  private final ThreadToUse myThreadToUse;
  private final List<javax.swing.Timer> myTimers = new ArrayList<javax.swing.Timer>();

  public Alarm() {
    this(ThreadToUse.SWING_THREAD);
  }

  public Alarm(ThreadToUse threadToUse) {
    myThreadToUse = threadToUse;
  }

  public Alarm(ThreadToUse threadToUse, Disposable parentDisposable) {
    this(threadToUse);
    Disposer.register(parentDisposable, this);
  }

  public synchronized void addRequest(final Runnable request, int delayMillis) {
    final javax.swing.Timer timer = new javax.swing.Timer(delayMillis, null);
    timer.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        synchronized (Alarm.this) {
          myTimers.remove(timer);
        }
        if (myThreadToUse == ThreadToUse.SWING_THREAD) {
          request.run();
        }
        else {
          ApplicationManager.getApplication().executeOnPooledThread(request);
        }
      }
    });
    timer.setRepeats(false);
    myTimers.add(timer);
    timer.start();
  }

  public synchronized int cancelAllRequests() {
    int count = myTimers.size();
    for (javax.swing.Timer timer : myTimers) {
      timer.stop();
    }
    myTimers.clear();
    return count;
  }

  public synchronized int getActiveRequestCount() {
    return myTimers.size();
  }

  public void dispose() {
    cancelAllRequests();
  }
}
