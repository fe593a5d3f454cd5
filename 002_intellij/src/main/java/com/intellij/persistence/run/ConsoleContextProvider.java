/*
 * Extension point through which plugins supply console contexts, each provider keyed by an id. A
 * context can be cloned and saves and loads its state as XML per project. It turns a run
 * configuration into a run context that names module, class path, main class and jar, and may
 * adjust the JVM parameters before launch.
 */
package com.intellij.persistence.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.SimpleJavaParameters;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the context a console run configuration runs in: the module and the classes of the console's JVM.
 */
public abstract class ConsoleContextProvider {
  /**
   * Registered providers are found under this extension point name.
   */
  public static final ExtensionPointName<ConsoleContextProvider> EP_NAME = ExtensionPointName.create("com.intellij.persistence.consoleContextProvider");

  public abstract String getId();

  public abstract ConsoleContext createConsoleContext();

  public interface ConsoleContext extends Cloneable {
    ConsoleContextProvider getProvider();

    RunContext createRunContext(ConsoleRunConfiguration configuration) throws ExecutionException;

    void loadState(Project project, Element element);

    Element getState(Project project);

    ConsoleContext clone();
  }

  public interface RunContext {
    @Nullable
    Module getModule();

    @Nullable
    String[] getClassPath();

    String getMainClassName();

    String getJarPath();

    void tuneParams(SimpleJavaParameters parameters);
  }
}
