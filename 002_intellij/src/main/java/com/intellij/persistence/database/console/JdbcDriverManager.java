/*
 * Keeps a project-wide list of RunningDriver entries. Each entry pairs a data source id and a run
 * configuration with the process started for them and the Driver read from that process's output.
 * getDriver reuses a live entry, or else starts the process from a clone of the configuration and
 * blocks until the driver arrives. releaseDriver and dispose end processes by closing their input.
 * Every access to the list holds its monitor, and listeners are told after each start or release.
 */
package com.intellij.persistence.database.console;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.util.EventDispatcher;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.jetbrains.annotations.Nullable;

/**
 * The JDBC drivers running in the JVMs of console run configurations: one JVM per data source and configuration, ended
 * when released or when the project closes.
 */
public class JdbcDriverManager implements Disposable {
  private final Project myProject;
  private final List<RunningDriver> myDrivers = new ArrayList<RunningDriver>();
  private final EventDispatcher<ModificationTrackerListener> myDispatcher = EventDispatcher.create(ModificationTrackerListener.class);

  public JdbcDriverManager(Project project) {
    myProject = project;
    // Registered as a child of the project, so dispose runs when the project is disposed.
    Disposer.register(project, this);
  }

  public static JdbcDriverManager getDriverManager(Project project) {
    return ServiceManager.getService(project, JdbcDriverManager.class);
  }

  /**
   * Without a configuration, the data source's own driver; else the driver in the configuration's JVM for the source,
   * started from a copy of the configuration that runs the source's JDBC context.
   */
  public Driver getDriver(LocalDataSource dataSource, @Nullable ConsoleRunConfiguration configuration) throws Exception {
    if (configuration == null) {
      // A null configuration never starts a process or touches the list.
      return dataSource.getDriver(myProject);
    }
    RunningDriver driver;
    synchronized (myDrivers) {
      driver = find(dataSource, configuration);
      // A live entry is reused. An entry whose process has ended is removed below and replaced.
      if (driver != null && !driver.myHandler.isProcessTerminated()) {
        return driver.myDriver;
      }
      // When nothing was found this removes null, which changes nothing.
      myDrivers.remove(driver);
      // The configuration is cloned so that setting the JDBC context does not change it. The entry
      // is still keyed on the original, which find matches by identity.
      final ConsoleRunConfiguration clone = configuration.clone();
      clone.setConsoleContext(JdbcConsoleContextProvider.createConsoleContext(dataSource));
      final Executor executor = DefaultRunExecutor.getRunExecutorInstance();
      // The process is started and its driver read while the lock is held, so other callers of
      // getDriver, getActiveConfigurations and releaseDriver wait, up to the read's 60-second
      // limit.
      final ProcessHandler handler = clone.getState(executor, new ExecutionEnvironment(executor, null, clone, myProject))
        .execute(executor, null).getProcessHandler();
      // If readDriver throws, no entry is added and the exception reaches the caller.
      driver = new RunningDriver(dataSource.getUniqueId(), configuration, handler, readDriver(handler));
      myDrivers.add(driver);
    }
    // Listeners are notified after the lock is released.
    myDispatcher.getMulticaster().modificationCountChanged(this);
    return driver.myDriver;
  }

  /**
   * The driver whose bridge the JVM prints on its first line.
   */
  private static Driver readDriver(ProcessHandler handler) throws Exception {
    // Both buffers are guarded by the monitor of out.
    final StringBuilder out = new StringBuilder();
    final StringBuilder err = new StringBuilder();
    final CountDownLatch started = new CountDownLatch(1);
    handler.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        synchronized (out) {
          (outputType == ProcessOutputTypes.STDOUT ? out : err).append(event.getText());
          // The first newline on standard output, or the end of the process, releases the wait.
          if (out.indexOf("\n") >= 0) started.countDown();
        }
      }

      public void processTerminated(ProcessEvent event) {
        started.countDown();
      }
    });
    // The listener is attached before startNotify, which begins delivering the process output.
    handler.startNotify();
    // Waits at most 60 seconds. The result of await is ignored, so a timeout falls through to the
    // check below.
    started.await(60, TimeUnit.SECONDS);
    synchronized (out) {
      final int start = out.indexOf(RemoteJdbcServer.BRIDGE_PREFIX);
      // Without the prefix followed by a complete line, the process is destroyed and its standard
      // error text goes into the exception.
      if (start < 0 || out.indexOf("\n", start) < 0) {
        handler.destroyProcess();
        throw new ExecutionException("The console JVM gave no driver: " + err.toString().trim());
      }
      // The text after the prefix, up to that line's newline and trimmed, is Base64 decoded and
      // deserialized as a RemoteJdbcBridge.
      final String text = out.substring(start + RemoteJdbcServer.BRIDGE_PREFIX.length(), out.indexOf("\n", start)).trim();
      final ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(text)));
      return RemoteJdbcBridge.Client.create((RemoteJdbcBridge)in.readObject(), Driver.class);
    }
  }

  /**
   * Callers hold the myDrivers lock. Entries match by data source id and by configuration
   * identity, so an equal but separate configuration object counts as a different entry.
   */
  @Nullable
  private RunningDriver find(LocalDataSource dataSource, ConsoleRunConfiguration configuration) {
    for (RunningDriver driver : myDrivers) {
      if (driver.myDataSourceId.equals(dataSource.getUniqueId()) && driver.myConfiguration == configuration) return driver;
    }
    return null;
  }

  public List<ConsoleRunConfiguration> getActiveConfigurations(LocalDataSource dataSource) {
    final List<ConsoleRunConfiguration> result = new ArrayList<ConsoleRunConfiguration>();
    synchronized (myDrivers) {
      for (RunningDriver driver : myDrivers) {
        // Only entries whose process still runs are listed. Ended ones stay in the list until
        // getDriver replaces them or they are released.
        if (driver.myDataSourceId.equals(dataSource.getUniqueId()) && !driver.myHandler.isProcessTerminated()) {
          result.add(driver.myConfiguration);
        }
      }
    }
    return result;
  }

  /**
   * Ends the configuration's JVM for the data source.
   */
  public void releaseDriver(LocalDataSource dataSource, ConsoleRunConfiguration configuration) {
    final RunningDriver driver;
    synchronized (myDrivers) {
      driver = find(dataSource, configuration);
      // A pair with no entry returns without notifying listeners.
      if (driver == null) return;
      myDrivers.remove(driver);
    }
    // end runs after the lock is released, because it may wait up to five seconds.
    driver.end();
    myDispatcher.getMulticaster().modificationCountChanged(this);
  }

  public void addModificationTrackerListener(ModificationTrackerListener<JdbcDriverManager> listener, Disposable parent) {
    myDispatcher.addListener(listener, parent);
  }

  public void dispose() {
    final List<RunningDriver> drivers;
    synchronized (myDrivers) {
      // The list is copied and cleared under the lock, and each process is then ended outside it.
      drivers = new ArrayList<RunningDriver>(myDrivers);
      myDrivers.clear();
    }
    for (RunningDriver driver : drivers) {
      driver.end();
    }
  }

  private static class RunningDriver {
    final String myDataSourceId;
    final ConsoleRunConfiguration myConfiguration;
    final ProcessHandler myHandler;
    final Driver myDriver;

    RunningDriver(String dataSourceId, ConsoleRunConfiguration configuration, ProcessHandler handler, Driver driver) {
      myDataSourceId = dataSourceId;
      myConfiguration = configuration;
      myHandler = handler;
      myDriver = driver;
    }

    /**
     * The JVM ends when its input closes.
     */
    void end() {
      try {
        // An IOException on close is ignored, so the wait and the forced stop below still happen.
        myHandler.getProcessInput().close();
      }
      catch (IOException ignored) {
      }
      // Gives the process five seconds to exit, then destroys it.
      if (!myHandler.waitFor(5000)) {
        myHandler.destroyProcess();
      }
    }
  }
}
