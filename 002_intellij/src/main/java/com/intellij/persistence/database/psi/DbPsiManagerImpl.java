/*
 * Wrappers are made lazily by getDataSources through the facade and kept in a map keyed by data
 * source, which the listener also reads to clear one wrapper's caches on change. Adding, editing
 * and removing go through the project's DataSourceManager, adding and editing behind a properties
 * dialog.
 */
package com.intellij.persistence.database.psi;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceListener;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.DataSourcePropertiesDialog;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data source elements of the project's data sources (local and global): one wrapper element per data source,
 * kept so its identity lasts. A change of the data sources clears the model's caches.
 */
public class DbPsiManagerImpl extends DbPsiManagerSpi {
  private final Project myProject;
  /**
   * Keys are held weakly, so an entry goes once its data source is no longer referenced elsewhere.
   */
  private final Map<DataSource, DbDataSourceElement> myElements = new WeakHashMap<DataSource, DbDataSourceElement>();

  public DbPsiManagerImpl(final Project project) {
    myProject = project;
    getManager().addDataSourceListener(new DataSourceListener() {
      public void dataSourceAdded(DataSource dataSource) {
        DbPsiFacade.getInstance(project).clearCaches();
      }

      public void dataSourceRemoved(DataSource dataSource) {
        DbPsiFacade.getInstance(project).clearCaches();
      }

      // Only a wrapper already made has its caches cleared; a data source never listed has none.
      public void dataSourceChanged(DataSource dataSource) {
        DbDataSourceElement element = myElements.get(dataSource);
        if (element != null) element.clearCaches();
        DbPsiFacade.getInstance(project).clearCaches();
      }
    }, project);
  }

  private DataSourceManager getManager() {
    return DataSourceManager.getInstance(myProject);
  }

  @NotNull
  public synchronized List<DbDataSourceElement> getDataSources() {
    List<DbDataSourceElement> result = new ArrayList<DbDataSourceElement>();
    for (DataSource dataSource : getManager().getDataSources()) {
      DbDataSourceElement element = myElements.get(dataSource);
      if (element == null) {
        element = DbPsiFacade.getInstance(myProject).createDataSourceWrapperElement(dataSource, this);
        myElements.put(dataSource, element);
      }
      result.add(element);
    }
    return result;
  }

  public boolean isDataSourceElementValid(DbDataSourceElement element) {
    // An element is valid while the manager still lists its delegate.
    return getManager().getDataSources().contains(element.getDelegate());
  }

  /**
   * Opens the properties of a new data source, or of a copy of the template's; added when confirmed.
   */
  @Nullable
  public DbDataSourceElement addDataSource(@Nullable DbDataSourceElement template) {
    // A template whose delegate is not a LocalDataSource is ignored and a blank data source is
    // used.
    LocalDataSource dataSource = template != null && template.getDelegate() instanceof LocalDataSource
                                 ? ((LocalDataSource)template.getDelegate()).copy(myProject, false)
                                 : new LocalDataSource("", "", "", "", "");
    DataSourcePropertiesDialog dialog = new DataSourcePropertiesDialog(dataSource, myProject, true);
    dialog.show();
    // Cancelling the dialog adds nothing and returns null.
    if (!dialog.isOK()) return null;
    getManager().addDataSource(dataSource);
    // Re-reading the list makes the new wrapper, which is matched by identity with the added data
    // source.
    for (DbDataSourceElement element : getDataSources()) {
      if (element.getDelegate() == dataSource) return element;
    }
    return null;
  }

  public void editDataSource(DbDataSourceElement element) {
    // Only local data sources can be edited; any other delegate returns without a dialog.
    if (!(element.getDelegate() instanceof LocalDataSource)) return;
    DataSourcePropertiesDialog dialog = new DataSourcePropertiesDialog((LocalDataSource)element.getDelegate(), myProject, false);
    dialog.show();
    if (dialog.isOK()) {
      getManager().updateDataSource((LocalDataSource)element.getDelegate());
    }
  }

  public void removeDataSource(DbDataSourceElement element) {
    // The delegate must be a DataSource, or the cast throws.
    getManager().removeDataSource((DataSource)element.getDelegate());
  }

  public void tuneCreateDataSourceAction(Presentation presentation) {
    presentation.setText(DatabaseMessages.message("action.name.add.data.source"));
    presentation.setDescription(DatabaseMessages.message("action.description.add.data.source"));
    presentation.setIcon(DatabaseIcons.DATASOURCE_ICON);
  }
}
