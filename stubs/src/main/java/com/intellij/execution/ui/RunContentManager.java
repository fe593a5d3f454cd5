// Stand-in for the IDE host platform: the runs of a project: each shows in a plain frame titled with its name (not in
// unit-test mode or headless); closing the frame ends the process.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;

import javax.swing.JFrame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RunContentManager {
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<RunContentDescriptor>();

  public void showRunContent(Executor executor, final RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
    final Application application = ApplicationManager.getApplication();
    if (application.isUnitTestMode() || application.isHeadlessEnvironment()) {
      return;
    }
    application.invokeLater(new Runnable() {
      public void run() {
        final JFrame frame = new JFrame(descriptor.getDisplayName());
        frame.add(descriptor.getComponent());
        frame.setSize(800, 500);
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
          public void windowClosed(WindowEvent e) {
            myDescriptors.remove(descriptor);
            if (!descriptor.getProcessHandler().isProcessTerminated()) {
              descriptor.getProcessHandler().destroyProcess();
            }
          }
        });
        frame.setVisible(true);
      }
    });
  }

  /**
   * A run's frame stays where it is here.
   */
  public void toFrontRunContent(Executor executor, RunContentDescriptor descriptor) {
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return new ArrayList<RunContentDescriptor>(myDescriptors);
  }
}
