/*
 * Keeps a JDBC data source's settings, connects with them, loads database metadata and tables, and
 * stores everything as XML. getDriver loads the driver class from the class path elements and
 * caches the instance. setDriverClass, setClasspathElements and releaseDriver clear that cache, so
 * the next call loads the class again. refreshMetaData opens a connection through getConnection,
 * reads product data and, on request, tables, and closes any connection it opened. serializeBody
 * and deserializeChild use the same tag names, so written settings read back into the same fields.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.dataSource.ServerInstance;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.database.DatabaseConnectionInfo;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PathUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;

/**
 * A data source reached through a JDBC driver loaded from its own class path.
 */
public class LocalDataSource extends DataSource implements DatabaseConnectionInfo {
  @NonNls public static final String SOURCE_NAME = "LOCAL";

  private String myDriverClass;
  private String myUrl;
  private String myUsername;
  private String myPassword;
  private String mySchemaName;
  private String myTablePattern;
  private String myDefaultSchemas;
  private String myDefaultDialect;
  private final List<SimpleClasspathElement> myClasspathElements = new ArrayList<SimpleClasspathElement>();
  private final Map<String, String> myDriverProperties = new LinkedHashMap<String, String>();
  /**
   * Cached driver instance. It is null until getDriver loads it and again after any reset.
   */
  private Driver myDriver;

  public LocalDataSource(String name, String driverClass, String url, String username, String password) {
    super(name);
    myDriverClass = driverClass;
    myUrl = url;
    myUsername = username;
    myPassword = password;
  }

  @NotNull
  public String getSourceName() {
    return SOURCE_NAME;
  }

  public String getDriverClass() {
    return myDriverClass;
  }

  public void setDriverClass(String driverClass) {
    myDriverClass = driverClass;
    // Drops the cached driver so the next getDriver loads the new class.
    myDriver = null;
  }

  public String getUrl() {
    return myUrl;
  }

  public void setUrl(String url) {
    myUrl = url;
  }

  public String getUsername() {
    return myUsername;
  }

  public void setUsername(String username) {
    myUsername = username;
  }

  public String getPassword() {
    return myPassword;
  }

  public void setPassword(String password) {
    myPassword = password;
  }

  public String getSchemaName() {
    return mySchemaName;
  }

  public void setSchemaName(String schemaName) {
    mySchemaName = schemaName;
  }

  public String getTablePattern() {
    return myTablePattern;
  }

  public void setTablePattern(String tablePattern) {
    myTablePattern = tablePattern;
  }

  public String getDefaultSchemas() {
    return myDefaultSchemas;
  }

  public void setDefaultSchemas(String defaultSchemas) {
    myDefaultSchemas = defaultSchemas;
  }

  public String getDefaultDialect() {
    return myDefaultDialect;
  }

  public void setDefaultDialect(String defaultDialect) {
    myDefaultDialect = defaultDialect;
  }

  /**
   * The live list of the driver's class path elements.
   */
  public List<SimpleClasspathElement> getClasspathElements() {
    return myClasspathElements;
  }

  public void setClasspathElements(List<SimpleClasspathElement> classpathElements) {
    // Copies the given entries in, so later changes to the caller's list do not reach this source.
    myClasspathElements.clear();
    myClasspathElements.addAll(classpathElements);
    // A new class path also drops the cached driver, since that driver was loaded from the old
    // one.
    myDriver = null;
  }

  /**
   * The live map of the driver properties set by the user.
   */
  public Map<String, String> getDriverProperties() {
    return myDriverProperties;
  }

  /**
   * Starts from the driver properties and then sets user and password on top, so these two win.
   * For example, driver property user=a with username b gives user=b. A null username or password
   * leaves any such driver property in place.
   */
  public Properties getConnectionProperties() {
    Properties properties = new Properties();
    properties.putAll(myDriverProperties);
    if (myUsername != null) properties.setProperty("user", myUsername);
    if (myPassword != null) properties.setProperty("password", myPassword);
    return properties;
  }

  /**
   * A copy with every field; with preserveId false it gets a new id.
   */
  public LocalDataSource copy(Project project, boolean preserveId) {
    // Name, driver, URL and credentials go through the constructor, and the remaining settings are
    // copied field by field. The copy gets its own list and map, but the class path elements in
    // them are the same objects.
    LocalDataSource copy = new LocalDataSource(getName(), myDriverClass, myUrl, myUsername, myPassword);
    copy.setGlobal(isGlobal());
    copy.mySchemaName = mySchemaName;
    copy.myTablePattern = myTablePattern;
    copy.myDefaultSchemas = myDefaultSchemas;
    copy.myDefaultDialect = myDefaultDialect;
    copy.myClasspathElements.addAll(myClasspathElements);
    copy.myDriverProperties.putAll(myDriverProperties);
    // The table objects are not duplicated. They are re-pointed at the copy, so the tables the
    // original still lists now belong to the copy.
    copy.moveTablesFrom(this);
    if (preserveId) {
      copy.setUniqueId(getUniqueId());
    }
    copy.init();
    return copy;
  }

  /**
   * Takes over the other source's tables and database versions.
   */
  public void moveTablesFrom(LocalDataSource source) {
    // Builds a new list, so adding or removing tables in either source does not affect the other.
    // The table objects themselves are shared.
    myTables = new ArrayList<DatabaseTableData>(source.myTables);
    for (DatabaseTableData table : myTables) {
      table.setDataSource(this);
    }
    myDatabaseProductName = source.myDatabaseProductName;
    myDatabaseProductVersion = source.myDatabaseProductVersion;
    myDriverVersion = source.myDriverVersion;
    myJDBCVersion = source.myJDBCVersion;
  }

  /**
   * The driver class loaded from the class path elements, else from the plug-in's own class path; kept until
   * the driver or its class path changes.
   */
  public Driver getDriver(Project project) throws Exception {
    if (myDriver == null) {
      List<URL> urls = new ArrayList<URL>();
      for (SimpleClasspathElement element : myClasspathElements) {
        for (String url : element.getClassesRootUrls()) {
          // Each classes root URL is turned into a local path and then into a file: URL that
          // URLClassLoader can use.
          urls.add(new File(PathUtil.toPresentableUrl(url)).toURI().toURL());
        }
      }
      // The parent is this class's own loader, so classes it can see are found as well as those
      // under the given URLs.
      ClassLoader loader = new URLClassLoader(urls.toArray(new URL[urls.size()]), getClass().getClassLoader());
      // Loads and initializes the class, then calls its public no-argument constructor. A missing
      // class, a missing constructor or a class that is not a Driver surfaces as the thrown
      // exception.
      myDriver = (Driver)Class.forName(myDriverClass, true, loader).newInstance();
    }
    return myDriver;
  }

  public void releaseDriver(Project project) {
    myDriver = null;
  }

  public Connection getConnection(Project project) throws Exception {
    Connection connection = getDriver(project).connect(myUrl, getConnectionProperties());
    // By the JDBC contract, connect returns null when the driver does not handle this kind of URL.
    // That null result becomes an SQLException naming the driver class and URL.
    if (connection == null) {
      throw new SQLException("The driver " + myDriverClass + " does not accept the URL " + myUrl);
    }
    return connection;
  }

  public void releaseConnection(Project project, @Nullable Connection connection) {
    try {
      // Null connections are accepted and close failures are swallowed, so this can be called from
      // finally blocks.
      if (connection != null) connection.close();
    }
    catch (SQLException ignored) {
    }
  }

  @Nullable
  public String refreshMetaData(Project project, @Nullable ServerInstance instance, boolean loadTables, boolean loadTableDetails) {
    Connection connection = null;
    try {
      connection = getConnection(project);
      DatabaseMetaData metaData = connection.getMetaData();
      myDatabaseProductName = metaData.getDatabaseProductName();
      myDatabaseProductVersion = metaData.getDatabaseProductVersion();
      myDriverVersion = metaData.getDriverVersion();
      // Joins the major and minor versions with a dot, so 4 and 1 give "4.1".
      myJDBCVersion = metaData.getJDBCMajorVersion() + "." + metaData.getJDBCMinorVersion();
      if (loadTables) {
        // The table list is replaced only when asked. Otherwise the tables read earlier stay.
        myTables = DatabaseTableData.readTables(this, metaData, loadTableDetails);
      }
      return null;
    }
    catch (Throwable e) {
      // When the exception has no message, falls back to toString, which then gives just the
      // exception's class name.
      return e.getMessage() != null ? e.getMessage() : e.toString();
    }
    finally {
      if (connection != null) releaseConnection(project, connection);
    }
  }

  protected void serializeBody(XmlSerializer serializer) throws IOException {
    writeTag(serializer, "driver-class", myDriverClass);
    writeTag(serializer, "url", myUrl);
    writeTag(serializer, "user-name", myUsername);
    writeTag(serializer, "user-password", myPassword);
    writeTag(serializer, "schema-pattern", mySchemaName);
    writeTag(serializer, "table-pattern", myTablePattern);
    writeTag(serializer, "default-schemas", myDefaultSchemas);
    writeTag(serializer, "default-dialect", myDefaultDialect);
    // Each class path element becomes one library element holding its root URLs, and
    // deserializeChild turns each library back into elements.
    serializer.startTag(null, "libraries");
    for (SimpleClasspathElement element : myClasspathElements) {
      serializer.startTag(null, "library");
      for (String url : element.getClassesRootUrls()) {
        writeTag(serializer, "url", url);
      }
      serializer.endTag(null, "library");
    }
    serializer.endTag(null, "libraries");
    serializer.startTag(null, "driver-properties");
    // The map keeps insertion order, so properties are written in the order they were added.
    for (Map.Entry<String, String> entry : myDriverProperties.entrySet()) {
      serializer.startTag(null, "property");
      serializer.attribute(null, "name", entry.getKey());
      serializer.attribute(null, "value", entry.getValue());
      serializer.endTag(null, "property");
    }
    serializer.endTag(null, "driver-properties");
    // Product and version tags are written inside tables, ahead of the table elements. The reader
    // accepts them in any order.
    serializer.startTag(null, "tables");
    writeTag(serializer, "product", myDatabaseProductName);
    writeTag(serializer, "product-version", myDatabaseProductVersion);
    writeTag(serializer, "driver-version", myDriverVersion);
    writeTag(serializer, "jdbc-version", myJDBCVersion);
    for (DatabaseTableData table : myTables) {
      table.serialize(serializer);
    }
    serializer.endTag(null, "tables");
  }

  protected void deserializeChild(HierarchicalStreamReader reader) {
    String name = reader.getNodeName();
    // Tags that match no branch are ignored.
    if ("driver-class".equals(name)) myDriverClass = reader.getValue();
    else if ("url".equals(name)) myUrl = reader.getValue();
    else if ("user-name".equals(name)) myUsername = reader.getValue();
    else if ("user-password".equals(name)) myPassword = reader.getValue();
    else if ("schema-pattern".equals(name)) mySchemaName = reader.getValue();
    else if ("table-pattern".equals(name)) myTablePattern = reader.getValue();
    else if ("default-schemas".equals(name)) myDefaultSchemas = reader.getValue();
    else if ("default-dialect".equals(name)) myDefaultDialect = reader.getValue();
    else if ("libraries".equals(name)) {
      // Each library child yields the values of its inner url elements. The elements made from
      // them are appended to the existing class path rather than replacing it.
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        List<String> urls = new ArrayList<String>();
        while (reader.hasMoreChildren()) {
          reader.moveDown();
          urls.add(reader.getValue());
          reader.moveUp();
        }
        myClasspathElements.addAll(SimpleClasspathElementFactory.createElements(ArrayUtil.toStringArray(urls)));
        reader.moveUp();
      }
    }
    else if ("tables".equals(name)) {
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        String tag = reader.getNodeName();
        // Tables are appended to the current list, so reading into a source that already has
        // tables adds to them.
        if ("table".equals(tag)) myTables.add(DatabaseTableData.deserialize(this, reader));
        else if ("product".equals(tag)) myDatabaseProductName = reader.getValue();
        else if ("product-version".equals(tag)) myDatabaseProductVersion = reader.getValue();
        else if ("driver-version".equals(tag)) myDriverVersion = reader.getValue();
        else if ("jdbc-version".equals(tag)) myJDBCVersion = reader.getValue();
        reader.moveUp();
      }
    }
    else if ("driver-properties".equals(name)) {
      while (reader.hasMoreChildren()) {
        reader.moveDown();
        // A repeated name keeps its first position in the map but takes the last value read.
        myDriverProperties.put(reader.getAttribute("name"), reader.getAttribute("value"));
        reader.moveUp();
      }
    }
  }
}
