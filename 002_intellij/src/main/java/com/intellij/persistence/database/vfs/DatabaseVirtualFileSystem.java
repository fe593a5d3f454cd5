/*
 * Application-level dummy file system that maps paths shaped "dbElement:/<project location
 * hash>/<data source id>/<table name>" to DatabaseTableVirtualFileImpl instances and caches each
 * one by path. A two-way map from open projects to their location hashes turns the hash in a path
 * back into a project. initListener fills that map and registers a project listener on first use.
 * Closing any project clears the whole file cache. The rename callbacks move a file's cache entry
 * from its old path to its new one.
 */
package com.intellij.persistence.database.vfs;

import com.intellij.j2ee.openapi.ex.DataSourceManagerEx;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.ProjectManagerAdapter;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.ex.dummy.DummyFileSystem;
import com.intellij.util.containers.BidirectionalMap;
import com.intellij.util.containers.HashMap;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DatabaseVirtualFileSystem extends DummyFileSystem {
  @NonNls private static final String PROTOCOL = "dbDummy";
  @NonNls private static final String PATH_PREFIX = "dbElement:/";
  /**
   * Filled from open projects and kept in step by the listener; lookups reverse it by hash.
   */
  private final BidirectionalMap<Project, String> myProject2Id = new BidirectionalMap<Project, String>();
  /**
   * Keyed by full path; entries survive until a rename re-keys them or any project closes.
   */
  private final Map<String, DatabaseTableVirtualFileImpl> myCachedFiles = new HashMap<String, DatabaseTableVirtualFileImpl>();

  private ProjectManagerAdapter myProjectManagerListener;

  public static DatabaseVirtualFileSystem getDatabaseFileSystem() {
    return ApplicationManager.getApplication().getComponent(DatabaseVirtualFileSystem.class);
  }


  @Nullable
  public VirtualFile createRoot(final String name) {
    return null;
  }

  public void initComponent() {
    super.initComponent();
  }

  /**
   * Rebuilds both maps from the open projects only on the first call, or on every call in unit
   * test mode.
   */
  public void initListener() {
    if (myProjectManagerListener == null || ApplicationManager.getApplication().isUnitTestMode()) {
      myCachedFiles.clear();
      myProject2Id.clear();

      for (Project project : ProjectManager.getInstance().getOpenProjects()) {
        onProjectOpened(project);
      }
    }

    if (myProjectManagerListener == null) {
      myProjectManagerListener = new ProjectManagerAdapter() {
        public void projectOpened(final Project project) {
          onProjectOpened(project);
        }

        public void projectClosed(final Project project) {
          onProjectClosed(project);
        }
      };

      ProjectManager.getInstance().addProjectManagerListener(myProjectManagerListener);
    }
  }

  public void onProjectClosed(final Project project) {
    myCachedFiles.clear();
    myProject2Id.remove(project);
  }

  public void onProjectOpened(final Project project) {
    myProject2Id.put(project, project.getLocationHash());
  }

  @NotNull
  public String getComponentName() {
    return "DatabaseDummyFileSystem";
  }

  /**
   * Must drop the entry while the file still reports its old path.
   */
  public void beforeFileRename(VirtualFile file, Object requestor, String oldName, String newName) {
    fireBeforePropertyChange(requestor, file, VirtualFile.PROP_NAME, oldName, newName);
    myCachedFiles.remove(file.getPath());
  }

  /**
   * Re-caches the file under the path computed from its new name.
   */
  public void fileRenamed(VirtualFile file, Object requestor, String oldName, String newName) {
    myCachedFiles.put(file.getPath(), (DatabaseTableVirtualFileImpl)file);
    firePropertyChanged(requestor, file, VirtualFile.PROP_NAME, oldName, newName);
  }

  public DatabaseTableVirtualFileImpl findFileByPath(@NotNull final String path) {
    DatabaseTableVirtualFileImpl file = myCachedFiles.get(path);
    if (file != null) {
      return file;
    }

    if (!path.startsWith(PATH_PREFIX)) {
      return null;
    }

    initListener();
    // Example: "dbElement:/h1/ds1/t" gives projectId "h1", dataSourceId "ds1" and name "t"; the
    // name is taken after the last slash, so dataSourceId spans everything between the project id
    // and that slash.
    int projectIdEnd = path.indexOf('/', PATH_PREFIX.length());
    if (projectIdEnd == -1) return null;
    String projectId = path.substring(PATH_PREFIX.length(), projectIdEnd);
    int dataSourceEnd = path.indexOf('/', projectIdEnd + 1);
    if (dataSourceEnd == -1) return null;
    // Along with the dataSourceEnd check, this requires a path with at least three segments after
    // the prefix.
    int nameStart = path.lastIndexOf('/');
    if (nameStart == -1 || nameStart <= projectIdEnd) return null;
    String name = path.substring(nameStart + 1);
    String dataSourceId = path.substring(projectIdEnd + 1, nameStart);
    List<Project> list = myProject2Id.getKeysByValue(projectId);
    // A hash shared by several open projects is treated as unresolvable.
    if (list == null || list.size() > 1) return null;
    Project project = list.get(0);

    // Check whether a dataSource is valid.
    DataSource dataSource = DataSourceManagerEx.getInstance(project).getDataSourceByID(dataSourceId);

    if (dataSource == null) {
      return null;
    }

    // Creates a file only when the data source exists in that project's DataSourceManagerEx, then
    // caches it so later lookups return the same instance.
    file = new DatabaseTableVirtualFileImpl(project, dataSourceId, name);
    myCachedFiles.put(path, file);
    return file;
  }

  public static String getPath(Project project, String dataSourceId, final String tableName) {
    return PATH_PREFIX + project.getLocationHash() + "/" + dataSourceId + "/" + tableName;
  }

  @NotNull
  public String getProtocol() {
    return PROTOCOL;
  }

  public void renameFile(Object requestor, @NotNull VirtualFile vFile, @NotNull String newName) throws IOException {
    throw new UnsupportedOperationException("renameFile not supported");
  }

  /**
   * Falls back to the superclass when the path does not resolve; a successful lookup can cache a
   * new file as a side effect.
   */
  public String extractPresentableUrl(@NotNull final String path) {
    final VirtualFile file = findFileByPath(path);

    if (file instanceof DatabaseTableVirtualFileImpl) {
      return file.getPresentableName();
    }

    return super.extractPresentableUrl(path);
  }
}
