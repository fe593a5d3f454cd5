/*
 * Keeps the project's data sources in step with the Rails database.yml files. Once the project is
 * opened, initialized and out of dumb mode, a PSI listener is attached and every Rails module's
 * database.yml is queued for an update. Later PSI changes to any file named database.yml queue one
 * too. The queue waits until no new event has arrived for three seconds, then doUpdate rebuilds
 * the module's data source infos and refreshes matching existing sources. It recreates sources
 * whose driver files are recorded as downloaded, and lists the rest in a sticky notification that
 * replaces and absorbs the previous one.
 */
package com.intellij.persistence.database.rails;

import com.intellij.j2ee.openapi.ex.DataSourceManagerEx;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.DataSourceInfoProvider.DataSourceInfo;
import com.intellij.persistence.database.rails.ui.MissingDriversNotification;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;

public class RailsDataSourcesUpdater implements ProjectComponent {
  private final Project myProject;
  private final DataSourceManagerEx myManager;
  /**
   * Merges bursts of edits: the 3000 ms delay restarts on every queue call, so an update runs only
   * after changes pause.
   */
  private final MergingUpdateQueue myQueue = new MergingUpdateQueue(RailsDataSourcesUpdater.class.getName(), 3000, true, null).setRestartTimerOnAdd(true);
  /**
   * Holds the last notification shown. doUpdate reads its pending entries before expiring it, and
   * disposeComponent expires it.
   */
  private MissingDriversNotification myNotification;

  public RailsDataSourcesUpdater(Project project, DataSourceManagerEx manager) {
    myProject = project;
    myManager = manager;
  }

  public static RailsDataSourcesUpdater getInstance(Project project) {
    return project.getComponent(RailsDataSourcesUpdater.class);
  }

  private void start() {
    // The listener is registered with the project as its parent disposable, so it goes away with
    // the project.
    PsiManager.getInstance(myProject).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      public void childAdded(final PsiTreeChangeEvent event) {
        update(event);
      }

      public void childRemoved(final PsiTreeChangeEvent event) {
        update(event);
      }

      public void childReplaced(final PsiTreeChangeEvent event) {
        update(event);
      }

      public void childMoved(final PsiTreeChangeEvent event) {
        update(event);
      }

      public void childrenChanged(final PsiTreeChangeEvent event) {
        update(event);
      }
    }, myProject);
  }

  private void update(final PsiTreeChangeEvent event) {
    update(getFile(event));
  }

  private void update(final PsiFile file) {
    // Matching is by name only. doUpdate resolves the module and reads the database.yml under its
    // Rails config root, so a same-named file elsewhere just triggers a re-read of that one.
    if (file != null && "database.yml".equals(file.getName())) {
      myQueue.queue(new Update(file) {
        public void run() {
          // The module is resolved when the update runs, not when it is queued; a null module is
          // handled in doUpdate.
          doUpdate(ModuleUtil.findModuleForPsiElement(file));
        }

        // Lets this update absorb the queued ones of the same file, so repeated events produce a single doUpdate.
        public boolean canEat(Update update) {
          return equals(update); // multiple transmissions should match to single update
        }
      });
    }
  }

  public void projectOpened() {
    // Each wrapper defers further: first until the project is initialized, then until indexing is
    // done, then onto the event dispatch thread, where the project may already have been disposed.
    StartupManager.getInstance(myProject).runWhenProjectIsInitialized(new Runnable() {
      public void run() {
        DumbService.getInstance(myProject).runWhenSmart(new Runnable() {
          public void run() {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              public void run() {
                if (myProject.isDisposed()) return;
                // The listener is attached before the initial updates are queued, so edits made
                // from this point on are also seen.
                start();
                for(Module m:ModuleManager.getInstance(myProject).getModules()) {
                  final RailsApp app = RailsApp.fromModule(m);
                  if (app == null) continue;
                  final PsiFile databaseYml = RailsUtil.getDatabase(m);  // queue an update from the current database.yml
                  update(databaseYml);
                }
              }
            });
          }
        });
      }
    });
  }

  public void projectClosed() {}

  @NotNull
  public String getComponentName() {
    return RailsDataSourcesUpdater.class.getName();
  }

  public void initComponent() {}

  public void disposeComponent() {
    if (myNotification != null) {
      myNotification.expire();
    }
  }

  @Nullable
  private static PsiFile getFile(PsiTreeChangeEvent event) {
    // Some events, such as adding or removing a whole file, carry no file of their own; the
    // affected file is then the event's child.
    PsiFile file = event.getFile();
    final PsiElement child = event.getChild();
    if (file == null && child instanceof PsiFile) {
      file = (PsiFile)child;
    }
    return file;
  }

  private void doUpdate(final Module module) {
    if (module == null || module.isDisposed()) return;
    final ArrayList<Pair<PsiElement, DataSourceInfo>> sources = new ArrayList<Pair<PsiElement, DataSourceInfo>>();
    RailsDataSourceInfoProvider.createDataSources(sources, module);
    if (sources.isEmpty()) return;

    final Set<DataSourceInfo> missing = new HashSet<DataSourceInfo>();
    for(Pair<PsiElement, DataSourceInfo> p:sources) {
      final DataSourceInfo info = p.second;
      // Existing sources are matched by the generated name "Rails <module>: <environment>".
      final LocalDataSource localDataSource = (LocalDataSource)myManager.getDataSourceByName(info.getName());
      if (localDataSource != null) {
        // A source with no classpath or a different driver class is removed and rebuilt. Otherwise
        // only its URL, user name and password are refreshed, each from its first variant.
        if (localDataSource.getClasspathElements().isEmpty() ||
            !localDataSource.getDriverClass().equals(info.getDriverVariants().iterator().next())) {
          myManager.removeDataSource(localDataSource);
          missing.add(info);
        } else {
          localDataSource.setUrl(info.getUrlVariants().iterator().next());
          localDataSource.setUsername(info.getUserNameVariants().iterator().next());
          localDataSource.setPassword(info.getPasswordVariants().iterator().next());
          myManager.updateDataSource(localDataSource);
        }
      } else missing.add(info);
    }
    if (missing.isEmpty()) return;
    final Map<String, DataSourceInfo> artifacts = new HashMap<String, DataSourceInfo>();

    // Entries still pending in an unexpired notification are carried over, so one balloon lists
    // them all. A name present in both keeps the new info.
    if (myNotification != null && !myNotification.isExpired()) {
      artifacts.putAll(myNotification.getArtifacts());
      myNotification.expire();
    }

    for (DataSourceInfo info : missing) {
      final String classname = info.getDriverVariants().iterator().next();

      // For drivers recorded as downloaded, the data source is added at once. Otherwise the source
      // is listed only when a mapping exists for that driver class.
      if (!DowloadedDriversHolder.getInstance().isDownloaded(classname)) {
        final RailsJdbcDriversMappings.JdbcMapping mapping =
          RailsJdbcDriversMappings.getMappingByDriver(classname);
        if (mapping != null) {
          artifacts.put(info.getName(), info);
        }
      }
      else {
        createAndAddDataSource(info);
      }
    }

    if (artifacts.isEmpty()) return;
    myNotification = new MissingDriversNotification(myProject, artifacts);
    Notifications.Bus.notify(myNotification, NotificationDisplayType.STICKY_BALLOON, myProject);
  }

  /**
   * Builds the source from the first variant of each info field and attaches classpath elements
   * made from the URLs DowloadedDriversHolder recorded for the driver class. doUpdate calls it
   * only after isDownloaded has confirmed that entry.
   */
  public void createAndAddDataSource(final DataSourceInfo info) {
    final String classname = info.getDriverVariants().iterator().next();
    LocalDataSource newDataSource = new LocalDataSource(
      info.getName(),
      info.getDriverVariants().iterator().next(),
      info.getUrlVariants().iterator().next(),
      info.getUserNameVariants().iterator().next(),
      info.getPasswordVariants().iterator().next()
    );

    final List<SimpleClasspathElement> elements = new ArrayList<SimpleClasspathElement>();
    elements.addAll(SimpleClasspathElementFactory.createElements(DowloadedDriversHolder.getInstance().getDownloaded(classname)));
    newDataSource.setClasspathElements(elements);

    myManager.addDataSource(newDataSource);
  }
}
