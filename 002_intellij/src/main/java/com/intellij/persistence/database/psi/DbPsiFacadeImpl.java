/*
 * Project-level holder for database PSI. It builds one project root element on an in-memory
 * plain-text file. It lazily collects managers from the extension point and data sources from
 * those managers. A modification counter drives the cache: clearCaches raises it, and the next
 * getState call rebuilds both arrays while holding the lock on myState. Clearing also drops
 * resolve caches, restarts the analyzer and, after a 300 ms delay on the Swing thread, tells
 * listeners.
 */
package com.intellij.persistence.database.psi;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.extapi.psi.LightPsiFileBase;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.database.DataSourceInfo;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.impl.source.LightPsiFileImpl;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.EventDispatcher;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DbPsiFacadeImpl extends DbPsiFacade {

  private final Project myProject;
  private final EventDispatcher<ModificationTrackerListener> myDispatcher = EventDispatcher.create(ModificationTrackerListener.class);
  private long myModificationCount;
  /**
   * Starts at -1 so that the first getState call, made while the count is 0, sees a difference and
   * loads the state.
   */
  private long myLastSyncModificationCount = -1;
  private final DbProjectElement myProjectElement;
  /**
   * Also serves as the lock that guards the counter check and both arrays.
   */
  private final State myState = new State();

  private static class State {
    DbPsiManagerSpi[] managers;
    DbDataSourceElement[] dataSources;
  }

  private final Alarm myAlarm;

  public DbPsiFacadeImpl(Project project, StartupManager startupManager) {
    myProject = project;
    LightVirtualFile virtualFile = new LightVirtualFile("DB_ELEMENTS", FileTypes.PLAIN_TEXT, "", System.currentTimeMillis());
    PsiFile rootFile = new DbFile(myProject, virtualFile);
    myProjectElement = new DbProjectElementImpl(rootFile);
    // Runs its requests on the Swing thread. The project is passed as its parent disposable.
    myAlarm = new Alarm(Alarm.ThreadToUse.SWING_THREAD, myProject);
  }

  public DbPsiManagerSpi[] getDbManagers() {
    // Hands out a copy, so callers cannot change the cached array.
    return getState().managers.clone();
  }

  public void clearCaches() {
    synchronized (myState) {
      // Raising the counter makes the next getState call rebuild managers and data sources.
      myModificationCount++;
      myState.dataSources = DbDataSourceElement.EMPTY_ARRAY;
    }
    PsiManager.getInstance(myProject).dropResolveCaches();

    DaemonCodeAnalyzer.getInstance(myProject).restart();
    // Cancelling before adding means a burst of calls within 300 ms gives one notification, 300 ms
    // after the last call.
    myAlarm.cancelAllRequests();
    myAlarm.addRequest(new Runnable() {
      public void run() {
        myDispatcher.getMulticaster().modificationCountChanged(DbPsiFacadeImpl.this);
        DaemonCodeAnalyzer.getInstance(myProject).restart();
      }
    }, 300);
  }

  public Project getProject() {
    return myProject;
  }

  @NotNull
  public DbProjectElement getProjectElement() {
    return myProjectElement;
  }

  @NotNull
  public DbDataSourceElement[] getDataSources() {
    // Returns the cached array itself, not a copy as getDbManagers does.
    return getState().dataSources;
  }

  @Nullable
  public DbDataSourceElement findDataSource(String id) {
    for (DbDataSourceElement element : getDataSources()) {
      // A linear scan. Comparing.equal treats two nulls as equal. Returns null when no id matches.
      if (Comparing.equal(element.getUniqueId(), id)) return element;
    }
    return null;
  }

  public void addModificationTrackerListener(ModificationTrackerListener<DbPsiFacade> listener, Disposable parental) {
    myDispatcher.addListener(listener, parental);
  }

  public void removeModificationTrackerListener(ModificationTrackerListener<DbPsiFacade> listener) {
    myDispatcher.removeListener(listener);
  }

  public DbDataSourceElement createDataSourceWrapperElement(DataSourceInfo info, DbPsiManagerSpi manager) {
    return new DbDataSourceElementImpl(getProjectElement().getContainingFile(), getProjectElement(), info, manager);
  }

  public long getModificationCount() {
    return myModificationCount;
  }

  private State getState() {
    synchronized (myState) {
      // Example: the count is 0 and the last sync is -1, so it rebuilds and sets the last sync to
      // 0. Later calls return the cached state until clearCaches raises the count to 1.
      if (myModificationCount == myLastSyncModificationCount) {
        return myState;
      }
      myLastSyncModificationCount = myModificationCount;
      // The default project gets empty arrays and never queries the extension point.
      if (myProject.isDefault()) {
        myState.managers = new DbPsiManagerSpi[0];
        myState.dataSources = DbDataSourceElement.EMPTY_ARRAY;
      } else {
        myState.managers = Extensions.getExtensions(DbPsiManagerSpi.EP_NAME, myProject);
        ArrayList<DbDataSourceElement> result = new ArrayList<DbDataSourceElement>();
        for (DbPsiManager manager : myState.managers) {
          result.addAll(manager.getDataSources());
        }
        myState.dataSources = result.toArray(new DbDataSourceElement[result.size()]);
      }
      return myState;
    }
  }

  /**
   * The light file that contains every database element. Its PSI children are the current data
   * sources.
   */
  private class DbFile extends LightPsiFileBase {

    public DbFile(Project project, LightVirtualFile virtualFile) {
      super(new SingleRootFileViewProvider(PsiManager.getInstance(project), virtualFile, false), StdFileTypes.PLAIN_TEXT.getLanguage());
    }

    public boolean isValid() {
      return super.isValid();
    }

    public void clearCaches() {
    }

    @NotNull
    public PsiElement[] getChildren() {
      return getDataSources();
    }

    public LightPsiFileImpl copyLight(FileViewProvider viewProvider) {
      return null;
    }

    @NotNull
    public FileType getFileType() {
      return getVirtualFile().getFileType();
    }

    public VirtualFile getVirtualFile() {
      return getViewProvider().getVirtualFile();
    }
  }
}
