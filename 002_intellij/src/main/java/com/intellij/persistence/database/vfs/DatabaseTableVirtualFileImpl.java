/*
 * Models one database table as a contentless virtual file identified by project, data source id
 * and a dot-separated table name. The path comes from DatabaseVirtualFileSystem, which caches and
 * hands out these files. findTable resolves the name against the data source found through
 * DbPsiFacade, and getIcon builds on that lookup. The static findFile helpers build a path from a
 * table element or table data and resolve it through the file system's cache. Equality uses only
 * the data source id and name, not the project.
 */
package com.intellij.persistence.database.vfs;

import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.DeprecatedVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.database.DbUtil;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.util.ArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseTableVirtualFileImpl extends DeprecatedVirtualFile {
  private final Project myProject;
  private final String myDataSourceId;
  /**
   * Not final because setName changes it; the file system re-keys its cache around renames because
   * the path embeds this name.
   */
  private String myName;

  protected DatabaseTableVirtualFileImpl(final Project project, final String dataSourceId, final String name) {
    super();
    myProject = project;
    myDataSourceId = dataSourceId;
    myName = name;
  }

  /**
   * Gives the quoted table name, e.g. 'orders' Table, which
   * DatabaseVirtualFileSystem.extractPresentableUrl shows for paths it can resolve.
   */
  public String getPresentableName() {
    return "'" + getName() + "' Table";
  }

  public String getPath() {
    return getPath(myProject, myDataSourceId, myName);
  }

  public static String getPath(Project project, String dataSourceId, String name) {
    return DatabaseVirtualFileSystem.getPath(project, dataSourceId, name);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  public DbDataSourceElement findDataSource() {
    return DbPsiFacade.getInstance(myProject).findDataSource(myDataSourceId);
  }

  /**
   * Returns null when the data source id no longer resolves or the name yields no segments.
   */
  @Nullable
  public DbTableElement findTable() {
    DbDataSourceElement dataSource = findDataSource();

    if (dataSource == null) {
      return null;
    }

    List<String> list = StringUtil.split(myName, ".");

    if (list.isEmpty()) {
      return null;
    }

    // Segments are read from the end: for "c.s.t" the call is findTable("t", "s", "c"); missing
    // leading segments become empty strings.
    final int size = list.size();
    DbTableElement result = dataSource.findTable(list.get(size - 1), size > 1 ? list.get(size - 2) : "", size > 2 ? list.get(size - 3) : "");

    // Only for exactly two segments, e.g. "a.b", a miss on ("b", "a", "") is retried as ("b", "",
    // "a"), moving the prefix from the second argument to the third.
    return result == null && list.size() == 2 ? dataSource.findTable(list.get(size - 1), "", size > 1 ? list.get(size - 2) : "") : result;
  }

  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    DatabaseTableVirtualFileImpl that = (DatabaseTableVirtualFileImpl)o;

    if (!myName.equals(that.myName)) {
      return false;
    }
    if (!myDataSourceId.equals(that.myDataSourceId)) {
      return false;
    }

    return true;
  }

  /**
   * Combines the same two fields that equals compares, so equal files hash alike.
   */
  public int hashCode() {
    int result = myDataSourceId.hashCode();
    result = 31 * result + myName.hashCode();
    return result;
  }

  @NotNull
  public DatabaseVirtualFileSystem getFileSystem() {
    return DatabaseVirtualFileSystem.getDatabaseFileSystem();
  }

  public void setName(final String name) {
    myName = name;
  }

  public boolean isWritable() {
    return true;
  }

  public boolean isDirectory() {
    return false;
  }

  public VirtualFile getParent() {
    return null;
  }

  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  public InputStream getInputStream() throws IOException {
    return null;
  }

  @NotNull
  public OutputStream getOutputStream(final Object requestor, final long newModificationStamp, final long newTimeStamp) throws IOException {
    throw new UnsupportedOperationException();
  }

  @NotNull
  public byte[] contentsToByteArray() throws IOException {
    return ArrayUtil.EMPTY_BYTE_ARRAY;
  }

  public long getModificationStamp() {
    return 0;
  }

  public long getTimeStamp() {
    return 0;
  }

  public long getLength() {
    return 0;
  }

  public void refresh(final boolean asynchronous, final boolean recursive, final Runnable postRunnable) {
  }

  public boolean isValid() {
    return true;
  }

  /**
   * Prefers the resolved table's own icon and falls back to the generic table icon when the table
   * or its icon is missing.
   */
  public Icon getIcon() {
    final DbTableElement table = findTable();

    final Icon icon = table == null ? null : table.getIcon();

    return icon == null ? DatabaseIcons.DATASOURCE_TABLE_ICON : icon;
  }

  /**
   * An invalid element yields null without touching the file system; otherwise the lookup may
   * create and cache a file.
   */
  @Nullable
  public static DatabaseTableVirtualFileImpl findFile(final DbTableElement tableElement) {
    if (!tableElement.isValid()) {
      return null;
    }

    return DatabaseVirtualFileSystem.getDatabaseFileSystem().findFileByPath(getPath(tableElement));
  }

  @Nullable
  public static DatabaseTableVirtualFileImpl findFile(final Project project, final DatabaseTableData table) {
    return DatabaseVirtualFileSystem.getDatabaseFileSystem().findFileByPath(getPath(project, table));
  }

  /**
   * Builds the name with DbUtil.getTableQualifiedName(table, true), while the element overload
   * below uses DbUtil.getQualifiedName.
   */
  private static String getPath(Project project, DatabaseTableData table) {
    return getPath(project, table.getDataSource().getUniqueId(), DbUtil.getTableQualifiedName(table, true));
  }

  public static String getPath(DbTableElement tableElement) {
    return getPath(tableElement.getProject(), tableElement.getDataSource().getUniqueId(), DbUtil.getQualifiedName(tableElement));
  }
}
