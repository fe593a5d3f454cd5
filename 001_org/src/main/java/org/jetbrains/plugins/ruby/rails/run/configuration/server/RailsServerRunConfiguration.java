/*
 * Holds the settings of a Rails server run: address, port, environment and server type, each
 * starting at its default. The editor from getConfigurationEditor reads and writes three of them,
 * and readExternal and writeExternal keep all four in the stored element. getState hands the
 * configuration to a command line state that reads the settings through the getters.
 * getServerScriptPathByModule and isJrubyServer look at the module's application and SDK to pick a
 * script and to tell JRuby server gems apart.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JTextField;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.Rails3Constants;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationEditor;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

/**
 * Runs the Rails server of a module: address, port, environment and server type.
 */
public class RailsServerRunConfiguration extends AbstractRubyRunConfiguration<RailsServerRunConfiguration> {
  @NonNls public static final String DEFAULT_SERVER = "Default";
  @NonNls public static final String DEFAULT_ENVIRONMENT = "development";
  @NonNls public static final String DEFAULT_IP_ADDRESS = "127.0.0.1";
  public static final int DEFAULT_PORT = 3000;
  /**
   * Path of the older server script relative to the application root, tried when the newer one is
   * missing.
   */
  @NonNls private static final String SERVER2_SCRIPT = "script/server";
  // the servers the Rails script itself starts; any other on a JRuby SDK is a JRuby server gem
  @NonNls private static final String[] RAILS_SCRIPT_SERVERS = {DEFAULT_SERVER, "webrick", "mongrel", "thin"};

  /**
   * Option names in the stored element; renaming one makes saved configurations fall back to the
   * default for it.
   */
  @NonNls private static final String IP_ADDRESS = "IP_ADDRESS";
  @NonNls private static final String PORT = "PORT";
  @NonNls private static final String RAILS_ENV = "RAILS_ENV";
  @NonNls private static final String SERVER_TYPE = "SERVER_TYPE";

  /**
   * A fresh configuration, or a stored one that lacks an option, keeps these values, because
   * readExternal passes the current value as the default.
   */
  private String myIPAddress = DEFAULT_IP_ADDRESS;
  private int myPort = DEFAULT_PORT;
  private String myRailsEnvironmentType = DEFAULT_ENVIRONMENT;
  private String myServerType = DEFAULT_SERVER;

  public RailsServerRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public RunProfileState getState(Executor executor, ExecutionEnvironment env) throws ExecutionException {
    return new RailsServerRunCommandLineState(this, env);
  }

  /**
   * script/rails of the module's Rails application, else its script/server; null without a Rails
   * application or either script.
   */
  @Nullable
  public static String getServerScriptPathByModule(@Nullable Module module) {
    final StandardRailsPaths paths = module == null ? null : RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) {
      return null;
    }
    // The newer script wins when both exist; each is looked up relative to the application root.
    VirtualFile script = paths.getRoot().findFileByRelativePath(Rails3Constants.SERVER3_SCRIPT);
    if (script == null) {
      script = paths.getRoot().findFileByRelativePath(SERVER2_SCRIPT);
    }
    return script == null ? null : script.getPath();
  }

  public SettingsEditor<RailsServerRunConfiguration> getConfigurationEditor() {
    // The editor offers port, address and environment; the server type has no field here, so
    // applying the editor keeps its value.
    return RubyRunConfigurationExtensionsManager.createEditor(this, new RubyRunConfigurationEditor<RailsServerRunConfiguration>() {
      private final JTextField myPort = addField("run.configuration.editor.port");
      private final JTextField myIPAddress = addField("run.configuration.editor.ip.address");
      private final JTextField myEnvironment = addField("run.configuration.editor.rails.environment");

      protected void resetEditorFrom(RailsServerRunConfiguration configuration) {
        super.resetEditorFrom(configuration);
        myPort.setText(String.valueOf(configuration.getPort()));
        myIPAddress.setText(configuration.getIPAddress());
        myEnvironment.setText(configuration.getRailsEnvironmentType());
      }

      protected void applyEditorTo(RailsServerRunConfiguration configuration) throws ConfigurationException {
        super.applyEditorTo(configuration);
        try {
          // Blanks around the number are trimmed, so " 3000 " gives 3000; text such as "30a0"
          // raises a ConfigurationException, and then the address and environment below are not
          // applied either.
          configuration.setPort(Integer.parseInt(myPort.getText().trim()));
        }
        catch (NumberFormatException e) {
          throw new ConfigurationException(RBundle.message("run.configuration.editor.port.invalid", myPort.getText()));
        }
        configuration.setIPAddress(myIPAddress.getText());
        configuration.setRailsEnvironmentType(myEnvironment.getText());
      }
    });
  }

  public boolean isJrubyServer() {
    // Only a JRuby SDK can run a JRuby server gem, so any other SDK gives false whatever the
    // server type.
    if (!JRubySdkType.isJRubySDK(getSdk())) {
      return false;
    }
    // Case is ignored: "Thin" on a JRuby SDK matches "thin" and gives false, while a type outside
    // the list gives true.
    for (String server : RAILS_SCRIPT_SERVERS) {
      if (server.equalsIgnoreCase(myServerType)) {
        return false;
      }
    }
    return true;
  }

  public String getIPAddress() {
    return myIPAddress;
  }

  public void setIPAddress(String IPAddress) {
    myIPAddress = IPAddress;
  }

  public int getPort() {
    return myPort;
  }

  public void setPort(int port) {
    myPort = port;
  }

  public String getRailsEnvironmentType() {
    return myRailsEnvironmentType;
  }

  public void setRailsEnvironmentType(String railsEnvironmentType) {
    myRailsEnvironmentType = railsEnvironmentType;
  }

  public String getServerType() {
    return myServerType;
  }

  public void setServerType(String serverType) {
    myServerType = serverType;
  }

  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    myIPAddress = readOption(element, IP_ADDRESS, myIPAddress);
    try {
      // A missing option yields the current port as text, which parses back unchanged; a stored
      // "80x" throws, after the address has already been read in.
      myPort = Integer.parseInt(readOption(element, PORT, String.valueOf(myPort)));
    }
    catch (NumberFormatException e) {
      throw new InvalidDataException("Not a port: " + readOption(element, PORT));
    }
    myRailsEnvironmentType = readOption(element, RAILS_ENV, myRailsEnvironmentType);
    myServerType = readOption(element, SERVER_TYPE, myServerType);
  }

  /**
   * All four settings are written as text; the port is read back with Integer.parseInt, so it
   * round-trips.
   */
  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    writeOption(element, IP_ADDRESS, myIPAddress);
    writeOption(element, PORT, String.valueOf(myPort));
    writeOption(element, RAILS_ENV, myRailsEnvironmentType);
    writeOption(element, SERVER_TYPE, myServerType);
  }
}
