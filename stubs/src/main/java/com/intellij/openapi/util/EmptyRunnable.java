// Stand-in for the IDE host platform: a runnable that does nothing.
package com.intellij.openapi.util;

public class EmptyRunnable implements Runnable {
  private static final EmptyRunnable INSTANCE = new EmptyRunnable();

  public static Runnable getInstance() {
    return INSTANCE;
  }

  public void run() {
  }
}
