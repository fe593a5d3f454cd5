/*
 * Plugs a JDBC kind into console run configurations. A JdbcContext holds only the id of a data
 * source, saved as the data-source attribute of a jdbc-context element. When the configuration
 * runs, the context looks the source up in the project and builds a JdbcRunContext. That run
 * context has the launcher start RemoteJdbcServer from the console jar, with the source's driver
 * jars on the class path and the driver class name as argument. Its run method opens a
 * JdbcConsole.
 */
package com.intellij.persistence.database.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.SimpleJavaParameters;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.run.AbstractQueryLanguageConsole;
import com.intellij.persistence.run.ConsoleContextProvider;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.jdom.Element;
import org.jetbrains.annotations.Nullable;

/**
 * The context of a console run configuration on a data source: its JVM runs the source's driver, and a run opens a JDBC
 * console on the source.
 */
public class JdbcConsoleContextProvider extends ConsoleContextProvider {
  public static final String ID = "JDBC";

  public String getId() {
    return ID;
  }

  public ConsoleContext createConsoleContext() {
    // A context made from the extension list has no data source yet; loadState or the static
    // factory supplies one.
    return new JdbcContext(this, null);
  }

  public static ConsoleContext createConsoleContext(LocalDataSource dataSource) {
    // The registered instance of this provider class is looked up, so contexts from both factories
    // report the same provider.
    return new JdbcContext(ContainerUtil.findInstance(Arrays.asList(EP_NAME.getExtensions()), JdbcConsoleContextProvider.class),
                           dataSource.getUniqueId());
  }

  /**
   * The id of the data source of a JDBC context, else null.
   */
  @Nullable
  public static String getDataSourceId(@Nullable ConsoleContext context) {
    return context instanceof JdbcContext ? ((JdbcContext)context).myDataSourceId : null;
  }

  private static class JdbcContext implements ConsoleContext {
    private final ConsoleContextProvider myProvider;
    /**
     * Not final, because loadState replaces it.
     */
    private String myDataSourceId;

    JdbcContext(ConsoleContextProvider provider, @Nullable String dataSourceId) {
      myProvider = provider;
      myDataSourceId = dataSourceId;
    }

    public ConsoleContextProvider getProvider() {
      return myProvider;
    }

    public RunContext createRunContext(ConsoleRunConfiguration configuration) throws ExecutionException {
      // A null id, an unknown id and a source that is not local all end in the same
      // ExecutionException, which names the configuration.
      final DataSource dataSource = myDataSourceId == null ? null : DataSourceManager.getInstance(configuration.getProject()).getDataSourceByID(myDataSourceId);
      if (!(dataSource instanceof LocalDataSource)) {
        throw new ExecutionException(DatabaseMessages.message("console.run.configuration.data.source.not.found", configuration.getName()));
      }
      return new JdbcRunContext((LocalDataSource)dataSource, configuration);
    }

    public void loadState(Project project, Element element) {
      final Element state = element.getChild("jdbc-context");
      // Without a jdbc-context child the id becomes null, so a later run fails in
      // createRunContext.
      myDataSourceId = state == null ? null : state.getAttributeValue("data-source");
    }

    public Element getState(Project project) {
      final Element state = new Element("jdbc-context");
      // A null id writes the element without the attribute, which loadState reads back as null.
      if (myDataSourceId != null) {
        state.setAttribute("data-source", myDataSourceId);
      }
      return state;
    }

    public ConsoleContext clone() {
      return new JdbcContext(myProvider, myDataSourceId);
    }
  }

  private static class JdbcRunContext implements RunContext, Runnable {
    private final LocalDataSource myDataSource;
    private final ConsoleRunConfiguration myConfiguration;

    JdbcRunContext(LocalDataSource dataSource, ConsoleRunConfiguration configuration) {
      myDataSource = dataSource;
      myConfiguration = configuration;
    }

    @Nullable
    public Module getModule() {
      // No module is given, so the class path comes only from getClassPath.
      return null;
    }

    /**
     * The data source's driver jars.
     */
    public String[] getClassPath() {
      final List<String> paths = new ArrayList<String>();
      for (SimpleClasspathElement element : myDataSource.getClasspathElements()) {
        // Each class root URL of each classpath element becomes one presentable local path.
        for (String url : element.getClassesRootUrls()) {
          paths.add(PathUtil.toPresentableUrl(url));
        }
      }
      return paths.toArray(new String[paths.size()]);
    }

    public String getMainClassName() {
      return RemoteJdbcServer.class.getName();
    }

    public String getJarPath() {
      return AbstractQueryLanguageConsole.getConsoleJarPath(RemoteJdbcServer.class, getMainClassName());
    }

    public void tuneParams(SimpleJavaParameters parameters) {
      // The driver class name is the only program argument added; RemoteJdbcServer, the main
      // class, receives it.
      parameters.getProgramParametersList().add(myDataSource.getDriverClass());
    }

    public void run() {
      // Opens a console bound to this configuration, with empty starting text.
      new JdbcConsole(myConfiguration.getProject(), myDataSource, myConfiguration, "").showConsole(true);
    }
  }
}
