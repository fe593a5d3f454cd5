package com.intellij.persistence.run;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;

/**
 * Shows query results as result tables in tabs of a runner layout.
 */
public abstract class TableTabularDataHandler implements TabularDataHandler {
  public TableTabularDataHandler(ValuesExtractor valuesExtractor, TabularDataAccessor dataLoader) {
  }

  public static TabularDataHandler createEDTSafeWrapper(TabularDataHandler handler) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public abstract RunnerLayoutUi getUi();

  protected PlaceInGrid getPlaceInGrid() {
    return PlaceInGrid.bottom;
  }

  public TabularDataHandler getEDTSafeWrapper() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public ValuesExtractor getValuesExtractor() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public boolean isReuseTab() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void setReuseTab(boolean reuseTab) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void setPageSize(int pageSize) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public int getPageSize() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void resetOutputTabCounter() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void setColumns(String queryText, Column[] columns, int firstRowNum) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void addRow(Row row) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void afterLastRowAdded(int total) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void rowDeleted(int row) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public void rowUpdated(Row row, int col) {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public Object convertObject(Object o, Column column) {
    throw new UnsupportedOperationException("D10: the result table");
  }
}
