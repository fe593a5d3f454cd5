// Stand-in for the IDE host platform: runs queued updates on the Swing event thread when the merging time has passed
// since the timer started (or, with restart on add, since the last one came); an update equal to a queued one replaces
// it, and one that a queued update can eat is dropped.
package com.intellij.util.ui.update;

import com.intellij.openapi.diagnostic.Logger;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import javax.swing.Timer;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class MergingUpdateQueue {
  private static final Logger LOG = Logger.getInstance("#com.intellij.util.ui.update.MergingUpdateQueue");
  private static final AtomicInteger ourPending = new AtomicInteger();

  private final List<Update> myUpdates = new ArrayList<Update>();
  private final Timer myTimer;
  private boolean myRestartTimerOnAdd;

  public MergingUpdateQueue(@NonNls String name, int mergingTimeSpan, boolean isActive, @Nullable JComponent modalityStateComponent) {
    myTimer = new Timer(mergingTimeSpan, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        flush();
      }
    });
    myTimer.setRepeats(false);
  }

  public MergingUpdateQueue setRestartTimerOnAdd(boolean restart) {
    myRestartTimerOnAdd = restart;
    return this;
  }

  /**
   * Whether any queue holds updates that have not run yet; the launcher waits for them.
   */
  public static boolean hasPendingUpdates() {
    return ourPending.get() > 0;
  }

  public void queue(Update update) {
    synchronized (myUpdates) {
      for (Update queued : new ArrayList<Update>(myUpdates)) {
        if (queued.equals(update) || update.canEat(queued)) {
          myUpdates.remove(queued);
          ourPending.decrementAndGet();
        }
        else if (queued.canEat(update)) {
          return;
        }
      }
      myUpdates.add(update);
      ourPending.incrementAndGet();
      if (myRestartTimerOnAdd) {
        myTimer.restart();
      }
      else if (!myTimer.isRunning()) {
        myTimer.start();
      }
    }
  }

  private void flush() {
    final List<Update> updates;
    synchronized (myUpdates) {
      updates = new ArrayList<Update>(myUpdates);
      myUpdates.clear();
    }
    for (Update update : updates) {
      try {
        update.run();
      }
      catch (RuntimeException e) {
        LOG.error(e);
      }
      finally {
        ourPending.decrementAndGet();
      }
    }
  }
}
