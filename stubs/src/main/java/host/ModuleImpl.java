// Stand-in for the IDE host platform: the project's one module: its content root is the project folder and its SDK a
// Ruby SDK made from the interpreter that the system property host.ruby names (default: ruby on the PATH).
package host;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import org.jetbrains.annotations.NotNull;

import java.io.File;

public class ModuleImpl extends ComponentContainer implements Module {
  public static final String RUBY_INTERPRETER_PROPERTY = "host.ruby";

  private final ProjectImpl myProject;
  private final String myName;
  private boolean myDisposed;

  ModuleImpl(ProjectImpl project, String name) {
    super(project, "module");
    myProject = project;
    myName = name;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  public boolean isDisposed() {
    return myDisposed;
  }

  public boolean isLoaded() {
    return !myDisposed;
  }

  void open() {
    createComponents();
    final ModifiableRootModel model = ModuleRootManager.getInstance(this).getModifiableModel();
    if (model.getContentEntries().length == 0) {
      model.addContentEntry(myProject.getBaseDir().getUrl());
    }
    model.setSdk(findRubySdk());
    model.commit();
    for (Object component : getComponents()) {
      if (component instanceof ModuleComponent) {
        ((ModuleComponent)component).moduleAdded();
      }
    }
  }

  void projectOpened() {
    for (Object component : getComponents()) {
      if (component instanceof ModuleComponent) {
        ((ModuleComponent)component).projectOpened();
      }
    }
  }

  void projectClosed() {
    for (Object component : getComponents()) {
      if (component instanceof ModuleComponent) {
        ((ModuleComponent)component).projectClosed();
      }
    }
  }

  public void dispose() {
    super.dispose();
    myDisposed = true;
  }

  protected String expandMacros(String file) {
    return super.expandMacros(file.replace("$MODULE_FILE$", new File(myProject.getConfigDir(), myName + ".iml").getPath()));
  }

  /**
   * The SDK of the interpreter named by the setting, from the SDK table or made with the first
   * registered SDK type that takes it; null when there is no such interpreter.
   */
  private static Sdk findRubySdk() {
    final File home = findExecutable(System.getProperty(RUBY_INTERPRETER_PROPERTY, "ruby"));
    if (home == null) {
      return null;
    }
    final ProjectJdkTable table = ProjectJdkTable.getInstance();
    for (Sdk sdk : table.getAllJdks()) {
      if (home.getPath().equals(sdk.getHomePath())) {
        return sdk;
      }
    }
    for (SdkType type : SdkType.EP_NAME.getExtensions()) {
      if (type.isValidSdkHome(home.getPath())) {
        final Sdk sdk = new ProjectJdkImpl(home.getName(), type, home.getPath(), type.getVersionString(home.getPath()));
        table.addJdk(sdk);
        return sdk;
      }
    }
    return null;
  }

  private static File findExecutable(String name) {
    if (name.contains(File.separator)) {
      return new File(name).isFile() ? new File(name).getAbsoluteFile() : null;
    }
    for (String folder : System.getenv("PATH").split(File.pathSeparator)) {
      final File file = new File(folder, name);
      if (file.isFile() && file.canExecute()) {
        return file;
      }
    }
    return null;
  }
}
