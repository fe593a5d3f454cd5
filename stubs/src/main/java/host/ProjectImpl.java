// Stand-in for the IDE host platform: a project: a folder, its components and its module; state files under .idea/.
package host;

import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;

public class ProjectImpl extends ComponentContainer implements Project {
  private final File myBaseDir;
  private ModuleImpl myModule;
  private boolean myDisposed;

  ProjectImpl(ApplicationImpl application, File baseDir) {
    super(application, "project");
    myBaseDir = baseDir;
  }

  public String getName() {
    return myBaseDir.getName();
  }

  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByIoFile(myBaseDir);
  }

  File getConfigDir() {
    return new File(myBaseDir, ".idea");
  }

  public ModuleImpl getModule() {
    return myModule;
  }

  public boolean isDisposed() {
    return myDisposed;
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
  }

  void close() throws IOException {
    myModule.projectClosed();
    for (Object component : getComponents()) {
      if (component instanceof ProjectComponent) {
        ((ProjectComponent)component).projectClosed();
      }
    }
    myModule.save();
    save();
    myModule.dispose();
    dispose();
    myDisposed = true;
  }

  protected String expandMacros(String file) {
    final String config = getConfigDir().getPath();
    return super.expandMacros(file.replace("$PROJECT_FILE$", config + File.separator + "misc.xml")
                                .replace("$WORKSPACE_FILE$", config + File.separator + "workspace.xml")
                                .replace("$PROJECT_CONFIG_DIR$", config));
  }
}
