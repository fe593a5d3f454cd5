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
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class ProjectImpl extends ComponentContainer implements Project {
  private final File myBaseDir;
  private ModuleImpl myModule;
  private boolean myInitialized;
  private boolean myDisposed;
  private final Map<String, Object[]> myExtensions = new HashMap<String, Object[]>();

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

  @SuppressWarnings("unchecked")
  public synchronized <T> T[] getExtensions(String extensionPoint) {
    Object[] extensions = myExtensions.get(extensionPoint);
    if (extensions == null) {
      final PluginRegistry registry = ApplicationImpl.getRegistry();
      final List<Element> elements = registry.getExtensions(extensionPoint);
      extensions = (Object[])Array.newInstance(loadClass(registry.getExtensionPointType(extensionPoint)), elements.size());
      for (int i = 0; i < extensions.length; i++) {
        extensions[i] = instantiate(loadClass(elements.get(i).getAttributeValue("implementation")));
      }
      myExtensions.put(extensionPoint, extensions);
    }
    return (T[])extensions;
  }

  public String getLocationHash() {
    return getName() + Integer.toHexString((myBaseDir == null ? "" : myBaseDir.getAbsolutePath()).hashCode());
  }

  public boolean isDefault() {
    return myBaseDir == null;
  }

  public String getPresentableUrl() {
    return myBaseDir == null ? null : myBaseDir.getPath();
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
    // a directory-based project: its state lies in .idea
    getConfigDir().mkdirs();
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

  public void close() throws IOException {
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
