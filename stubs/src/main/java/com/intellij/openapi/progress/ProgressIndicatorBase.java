// Stand-in for the IDE host platform: a progress indicator that keeps its texts and cancel flag.
package com.intellij.openapi.progress;

public class ProgressIndicatorBase implements ProgressIndicator {
  private volatile String myText;
  private volatile String myText2;
  private volatile boolean myCanceled;
  private volatile boolean myRunning;

  public void start() {
    myRunning = true;
  }

  public void stop() {
    myRunning = false;
  }

  public boolean isRunning() {
    return myRunning;
  }

  public void setText(String text) {
    myText = text;
  }

  public String getText() {
    return myText;
  }

  public void setText2(String text) {
    myText2 = text;
  }

  public String getText2() {
    return myText2;
  }

  /**
   * Ignored in this stub, unlike the platform's ProgressIndicatorBase, which keeps the fraction
   * and the indeterminate flag for later reads.
   */
  public void setFraction(double fraction) {
  }

  public void setIndeterminate(boolean indeterminate) {
  }

  public void cancel() {
    myCanceled = true;
  }

  public boolean isCanceled() {
    return myCanceled;
  }

  public void checkCanceled() {
    if (myCanceled) {
      throw new ProcessCanceledException();
    }
  }
}
