/*
 * Declares the database icons as interface constants, which IconLoader loads from class path
 * resources under /icons/database.
 */
package com.intellij.persistence;

import com.intellij.openapi.util.IconLoader;
import javax.swing.Icon;

/**
 * The database icons: blank placeholders, as no image files ship.
 */
public interface DatabaseIcons {
  /**
   * Interface fields are implicitly public, static and final. So each icon is looked up once, when
   * the interface is first initialized, and the same Icon object serves every user.
   */
  Icon DATASOURCE_ICON = IconLoader.getIcon("/icons/database/dataSource.png");
  Icon DATASOURCE_TABLE_ICON = IconLoader.getIcon("/icons/database/table.png");
  Icon DATASOURCE_COLUMN_ICON = IconLoader.getIcon("/icons/database/column.png");
  Icon DATASOURCE_PK_COLUMN_ICON = IconLoader.getIcon("/icons/database/primaryKeyColumn.png");
  Icon DATASOURCE_FK_COLUMN_ICON = IconLoader.getIcon("/icons/database/foreignKeyColumn.png");
  Icon DATASOURCE_INDEX_ICON = IconLoader.getIcon("/icons/database/index.png");
  Icon OVR_NULLABLE = IconLoader.getIcon("/icons/database/nullable.png");
  Icon OVR_NOTNULL = IconLoader.getIcon("/icons/database/notNull.png");
  Icon OVR_NUMERIC = IconLoader.getIcon("/icons/database/numeric.png");
  Icon OVR_STRING = IconLoader.getIcon("/icons/database/string.png");
  Icon OVR_BINARY = IconLoader.getIcon("/icons/database/binary.png");
  Icon OVR_DATE_TIME = IconLoader.getIcon("/icons/database/dateTime.png");
  Icon CONSOLE_ICON = IconLoader.getIcon("/icons/database/console.png");
  Icon CONSOLE_TOOLWINDOW_ICON = IconLoader.getIcon("/icons/database/consoleToolWindow.png");
  Icon CONSOLE_OUTPUT_ICON = IconLoader.getIcon("/icons/database/consoleOutput.png");
  Icon CONNECTION_ICON = IconLoader.getIcon("/icons/database/connection.png");
  Icon CLOSE_CONNECTION_ICON = IconLoader.getIcon("/icons/database/closeConnection.png");
  Icon IMPORT_DATASOURCES = IconLoader.getIcon("/icons/database/importDataSources.png");
  Icon SQL_ICON = IconLoader.getIcon("/icons/database/sql.png");
}
