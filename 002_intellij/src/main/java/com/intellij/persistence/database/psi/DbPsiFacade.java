/*
 * The model is a per-project service reached through getInstance. It counts modifications and lets
 * listeners follow them until a given Disposable ends. Managers supply the data source elements,
 * and the facade makes the wrapper element each manager keeps for a data source.
 */
package com.intellij.persistence.database.psi;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.persistence.database.DataSourceInfo;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's database model.
 */
public abstract class DbPsiFacade implements ModificationTracker {
  @NonNls public static final String DATABASE_TOOLWINDOW_ID = "Database";

  public static DbPsiFacade getInstance(Project project) {
    return ServiceManager.getService(project, DbPsiFacade.class);
  }

  public abstract Project getProject();

  @NotNull
  public abstract DbProjectElement getProjectElement();

  @NotNull
  public abstract DbDataSourceElement[] getDataSources();

  @Nullable
  public abstract DbDataSourceElement findDataSource(String id);

  public abstract DbPsiManagerSpi[] getDbManagers();

  public abstract void clearCaches();

  /**
   * The Disposable passed in bounds how long the listener is kept.
   */
  public abstract void addModificationTrackerListener(ModificationTrackerListener<DbPsiFacade> listener, Disposable parental);

  public abstract void removeModificationTrackerListener(ModificationTrackerListener<DbPsiFacade> listener);

  /**
   * Called by DbPsiManagerImpl.getDataSources to build the wrapper that it then keeps for the data
   * source.
   */
  public abstract DbDataSourceElement createDataSourceWrapperElement(DataSourceInfo info, DbPsiManagerSpi manager);

  public abstract long getModificationCount();
}
