package com.intellij.persistence.database;

import com.intellij.openapi.util.ActionCallback;

public class DbUIUtil {
  private DbUIUtil() {
  }

  public static void setActionCallbackDone(ActionCallback callback, boolean done) {
    throw new UnsupportedOperationException("D9: the JDBC console");
  }
}
