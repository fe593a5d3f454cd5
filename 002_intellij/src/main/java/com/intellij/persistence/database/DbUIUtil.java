/*
 * Settles an ActionCallback from a boolean: true marks it done, false rejects it.
 */
package com.intellij.persistence.database;

import com.intellij.openapi.util.ActionCallback;

public class DbUIUtil {
  private DbUIUtil() {
  }

  public static void setActionCallbackDone(ActionCallback callback, boolean done) {
    if (done) {
      callback.setDone();
    }
    else {
      callback.setRejected();
    }
  }
}
