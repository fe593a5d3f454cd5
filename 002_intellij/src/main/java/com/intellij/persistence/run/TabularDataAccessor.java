package com.intellij.persistence.run;

import com.intellij.openapi.util.ActionCallback;
import java.util.concurrent.Future;

/**
 * Loads a page of a query's result into a handler.
 */
public interface TabularDataAccessor {
  Future<?> loadData(String query, int start, boolean forward, TabularDataHandler handler, ActionCallback callback);

  OutputHandler getOutputHandler();
}
