// Stand-in for the IDE host platform: a suite or test of the test tree, with its outcome.
package com.intellij.execution.testframework.sm.runner;

import java.util.ArrayList;
import java.util.List;

public class SMTestProxy {
  /**
   * This stub has only four outcomes, while the platform's proxy also tells errors, terminated
   * runs and more apart.
   */
  public enum State { RUNNING, PASSED, FAILED, IGNORED }

  private final String myName;
  private final boolean mySuite;
  private final SMTestProxy myParent;
  private final List<SMTestProxy> myChildren = new ArrayList<SMTestProxy>();
  private State myState = State.RUNNING;
  private String myErrorMessage;

  public SMTestProxy(String name, boolean suite, SMTestProxy parent) {
    myName = name;
    mySuite = suite;
    myParent = parent;
    if (parent != null) {
      parent.myChildren.add(this);
    }
  }

  public String getName() {
    return myName;
  }

  public boolean isSuite() {
    return mySuite;
  }

  public SMTestProxy getParent() {
    return myParent;
  }

  public List<SMTestProxy> getChildren() {
    return myChildren;
  }

  public State getState() {
    return myState;
  }

  public String getErrorMessage() {
    return myErrorMessage;
  }

  void setFinished(State state, String errorMessage) {
    if (myState == State.RUNNING || state != State.PASSED) {
      myState = state;
    }
    if (errorMessage != null) {
      myErrorMessage = errorMessage;
    }
  }

  /**
   * The tests under this suite (or this test) with that outcome.
   */
  public int count(State state) {
    if (!mySuite) {
      return myState == state ? 1 : 0;
    }
    int count = 0;
    for (SMTestProxy child : myChildren) {
      count += child.count(state);
    }
    return count;
  }

  public String toString() {
    if (mySuite && myParent == null) {
      return myState == State.RUNNING ? myName
             : myName + ": " + count(State.PASSED) + " passed, " + count(State.FAILED) + " failed, " + count(State.IGNORED) + " ignored";
    }
    return myErrorMessage == null ? myName + " (" + myState + ")" : myName + " (" + myState + "): " + myErrorMessage;
  }
}
