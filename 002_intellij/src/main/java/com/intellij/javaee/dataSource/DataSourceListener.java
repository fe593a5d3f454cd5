/*
 * Callbacks fired when a data source is added, removed or changed, one source per call.
 */
package com.intellij.javaee.dataSource;

import java.util.EventListener;

public interface DataSourceListener extends EventListener {
  void dataSourceAdded(DataSource dataSource);

  void dataSourceRemoved(DataSource dataSource);

  void dataSourceChanged(DataSource dataSource);
}
