// Stand-in for the IDE host platform: a project: a folder, its components and its module; state files under .idea/.
package host;

import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

public class ProjectImpl extends ComponentContainer implements Project {
  private final File myBaseDir;
  private ModuleImpl myModule;
  private boolean myInitialized;
  private boolean myDisposed;

  ProjectImpl(ApplicationImpl application, File baseDir) {
    super(application, "project");
    myBaseDir = baseDir;
  }

  /**
   * The default project: no folder and no module; its state lies in the config folder.
   */
  public static ProjectImpl createDefault() {
    final ProjectImpl project = new ProjectImpl(ApplicationImpl.getInstance(), null);
    project.createComponents();
    project.myInitialized = true;
    return project;
  }

  public String getName() {
    return myBaseDir == null ? "Default" : myBaseDir.getName();
  }

  public VirtualFile getBaseDir() {
    return myBaseDir == null ? null : LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
  }

  File getConfigDir() {
    return myBaseDir == null ? new File(PathManager.getConfigPath(), "default-project") : new File(myBaseDir, ".idea");
  }

  public ModuleImpl getModule() {
    return myModule;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public boolean isInitialized() {
    return myInitialized;
  }

  public void dispose() {
    super.dispose();
    myDisposed = true;
  }

  void open() {
    createComponents();
    myModule = new ModuleImpl(this, getName());
    myModule.open();
    for (Object component : getComponents()) {
      if (component instanceof ProjectComponent) {
        ((ProjectComponent)component).projectOpened();
      }
    }
    myModule.projectOpened();
    myInitialized = true;
    ProjectManager.getInstance().projectOpened(this);
    StartupManager.getInstance(this).projectInitialized();
  }

  void close() throws IOException {
    ProjectManager.getInstance().projectClosed(this);
    myModule.projectClosed();
    for (Object component : getComponents()) {
      if (component instanceof ProjectComponent) {
        ((ProjectComponent)component).projectClosed();
      }
    }
    myModule.save();
    save();
    Disposer.dispose(myModule);
    Disposer.dispose(this);
  }

  protected String expandMacros(String file) {
    final String config = getConfigDir().getPath();
    return super.expandMacros(file.replace("$PROJECT_FILE$", config + File.separator + "misc.xml")
                                .replace("$WORKSPACE_FILE$", config + File.separator + "workspace.xml")
                                .replace("$PROJECT_CONFIG_DIR$", config));
  }
}
