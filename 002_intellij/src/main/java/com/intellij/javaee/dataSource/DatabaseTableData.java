package com.intellij.javaee.dataSource;

import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * The metadata of one table of a data source.
 */
public class DatabaseTableData implements DatabaseTableLongInfo {
  private DataSource myDataSource;
  private final String myCatalog;
  private final String mySchema;
  private final String myName;
  private final String myType;
  private final List<DatabaseTableFieldData> myColumns = new ArrayList<DatabaseTableFieldData>();

  public DatabaseTableData(DataSource dataSource, String catalog, String schema, String name, String type) {
    myDataSource = dataSource;
    myCatalog = catalog;
    mySchema = schema;
    myName = name;
    myType = type;
  }

  public DataSource getDataSource() {
    return myDataSource;
  }

  public void setDataSource(DataSource dataSource) {
    myDataSource = dataSource;
  }

  public String getCatalog() {
    return myCatalog;
  }

  public String getSchema() {
    return mySchema;
  }

  public String getName() {
    return myName;
  }

  public String getType() {
    return myType;
  }

  public List<DatabaseTableFieldData> getColumns() {
    return myColumns;
  }

  @Nullable
  public DatabaseTableFieldData findColumnByName(String name) {
    for (DatabaseTableFieldData column : myColumns) {
      if (column.getName().equalsIgnoreCase(name)) return column;
    }
    return null;
  }

  public static List<DatabaseTableData> readTables(LocalDataSource dataSource, DatabaseMetaData metaData, boolean loadDetails) throws SQLException {
    List<DatabaseTableData> tables = new ArrayList<DatabaseTableData>();
    String tablePattern = StringUtil.isEmpty(dataSource.getTablePattern()) ? "%" : dataSource.getTablePattern();
    ResultSet resultSet = metaData.getTables(null, null, tablePattern, new String[]{"TABLE", "VIEW"});
    try {
      while (resultSet.next()) {
        tables.add(new DatabaseTableData(dataSource, resultSet.getString("TABLE_CAT"), resultSet.getString("TABLE_SCHEM"),
                                         resultSet.getString("TABLE_NAME"), resultSet.getString("TABLE_TYPE")));
      }
    }
    finally {
      resultSet.close();
    }
    return tables;
  }

  public String toString() {
    return myName;
  }
}
