/*
 * Adds row deletion, cell update and row insertion to a data accessor. Each takes the query, a
 * result handler and a callback, and returns a Future.
 */
package com.intellij.persistence.run;

import com.intellij.openapi.util.ActionCallback;
import java.util.concurrent.Future;

/**
 * Also changes the rows of a query's result.
 */
public interface EditableDataAccessor extends TabularDataAccessor {
  /**
   * Result tabs enable Add Row only when this returns true.
   */
  boolean isEditable();

  Future<?> deleteData(String query, int[] rows, TabularDataHandler handler, ActionCallback callback);

  Future<?> updateData(String query, int rowNum, int colNum, Object value, TabularDataHandler handler, ActionCallback callback);

  Future<?> insertData(String query, int start, Object[] values, TabularDataHandler handler, ActionCallback callback);
}
