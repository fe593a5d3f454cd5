package com.intellij.javaee.dataSource;

import com.intellij.openapi.project.Project;
import com.intellij.persistence.database.DataSourceInfo;
import com.intellij.persistence.database.DatabaseTableLongInfo;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlSerializer;

/**
 * A data source kept by the DataSourceStorage: its name, whether it is global (application-wide), a unique id
 * and the metadata read from the database. Written as one element whose DataSourceSourceName attribute is the
 * key of its provider.
 */
public abstract class DataSource implements DataSourceInfo {
  @NonNls private static final String ELEMENT_NAME = "data-source";
  @NonNls private static final String SOURCE_ATTR = "DataSourceSourceName";
  @NonNls private static final String NAME_ATTR = "name";
  @NonNls private static final String UUID_ATTR = "uuid";

  private String myName;
  private boolean myGlobal;
  private String myUniqueId;

  protected List<DatabaseTableData> myTables = new ArrayList<DatabaseTableData>();
  protected String myDatabaseProductName;
  protected String myDatabaseProductVersion;
  protected String myDriverVersion;
  protected String myJDBCVersion;

  protected DataSource(String name) {
    myName = name;
  }

  /**
   * The key of the provider that reads this source back.
   */
  @NotNull
  public abstract String getSourceName();

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  public boolean isGlobal() {
    return myGlobal;
  }

  public void setGlobal(boolean global) {
    myGlobal = global;
  }

  public String getUniqueId() {
    return myUniqueId;
  }

  protected void setUniqueId(String uniqueId) {
    myUniqueId = uniqueId;
  }

  /**
   * Gives the source a unique id when it has none.
   */
  public void init() {
    if (myUniqueId == null) {
      myUniqueId = UUID.randomUUID().toString();
    }
  }

  public List<DatabaseTableData> getTables() {
    return myTables;
  }

  public DatabaseTableLongInfo[] getMyTables() {
    return myTables.toArray(new DatabaseTableLongInfo[myTables.size()]);
  }

  public String getDatabaseProductName() {
    return myDatabaseProductName;
  }

  public String getDatabaseProductVersion() {
    return myDatabaseProductVersion;
  }

  public String getDriverVersion() {
    return myDriverVersion;
  }

  public String getJDBCVersion() {
    return myJDBCVersion;
  }

  /**
   * Reads the metadata again; null on success, else the error text.
   */
  @Nullable
  public abstract String refreshMetaData(Project project, @Nullable ServerInstance instance, boolean loadTables, boolean loadTableDetails);

  /**
   * The identifier in double quotes when it is not a plain name of one case (letters, digits, underscores).
   */
  public String quoteIdentifierIfNeeded(String identifier) {
    if (identifier.matches("[a-z_][a-z0-9_]*|[A-Z_][A-Z0-9_]*")) return identifier;
    return "\"" + identifier.replace("\"", "\"\"") + "\"";
  }

  public void serialize(@Nullable Project project, XmlSerializer serializer) throws IOException {
    serializer.startTag(null, ELEMENT_NAME);
    serializer.attribute(null, SOURCE_ATTR, getSourceName());
    if (myName != null) serializer.attribute(null, NAME_ATTR, myName);
    if (myUniqueId != null) serializer.attribute(null, UUID_ATTR, myUniqueId);
    serializeBody(serializer);
    serializer.endTag(null, ELEMENT_NAME);
  }

  protected abstract void serializeBody(XmlSerializer serializer) throws IOException;

  public void deserialize(@Nullable Project project, HierarchicalStreamReader reader, boolean preserveId) {
    myName = reader.getAttribute(NAME_ATTR);
    myUniqueId = reader.getAttribute(UUID_ATTR);
    while (reader.hasMoreChildren()) {
      reader.moveDown();
      deserializeChild(reader);
      reader.moveUp();
    }
  }

  protected abstract void deserializeChild(HierarchicalStreamReader reader);

  protected static void writeTag(XmlSerializer serializer, String tag, @Nullable String text) throws IOException {
    if (text != null) {
      serializer.startTag(null, tag);
      serializer.text(text);
      serializer.endTag(null, tag);
    }
  }

  public String toString() {
    return myName;
  }
}
