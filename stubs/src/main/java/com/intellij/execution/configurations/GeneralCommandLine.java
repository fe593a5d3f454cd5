// Stand-in for the IDE host platform: a command line to start: program, parameters (with their groups), working folder
// and environment.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GeneralCommandLine {
  private String myExePath;
  private final ParametersList myProgramParams = new ParametersList();
  private File myWorkDirectory;
  private Map<String, String> myEnvParams;
  private boolean myPassParentEnvs = true;

  public GeneralCommandLine(String... command) {
    if (command.length > 0) {
      myExePath = command[0];
      myProgramParams.addAll(Arrays.asList(command).subList(1, command.length));
    }
  }

  public String getExePath() {
    return myExePath;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public void addParameter(String parameter) {
    myProgramParams.add(parameter);
  }

  public void addParameters(String... parameters) {
    myProgramParams.addAll(parameters);
  }

  public void addParameters(List<String> parameters) {
    myProgramParams.addAll(parameters);
  }

  public List<String> getParameters() {
    return myProgramParams.getList();
  }

  public ParametersList getParametersList() {
    return myProgramParams;
  }

  public File getWorkDirectory() {
    return myWorkDirectory;
  }

  public void setWorkDirectory(String path) {
    myWorkDirectory = path == null ? null : new File(path);
  }

  public Map<String, String> getEnvParams() {
    return myEnvParams;
  }

  public void setEnvParams(Map<String, String> envParams) {
    myEnvParams = envParams;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public List<String> getCommands() {
    final List<String> commands = new ArrayList<String>();
    commands.add(myExePath);
    commands.addAll(myProgramParams.getList());
    return commands;
  }

  public String getCommandLineString() {
    final StringBuilder result = new StringBuilder();
    for (String command : getCommands()) {
      if (result.length() > 0) {
        result.append(' ');
      }
      result.append(command.contains(" ") ? '"' + command + '"' : command);
    }
    return result.toString();
  }

  public Process createProcess() throws ExecutionException {
    // A null program goes on to ProcessBuilder, which then throws NullPointerException; the
    // platform first throws an ExecutionException that no executable is set.
    final ProcessBuilder builder = new ProcessBuilder(getCommands());
    if (!myPassParentEnvs) {
      builder.environment().clear();
    }
    if (myEnvParams != null) {
      builder.environment().putAll(new HashMap<String, String>(myEnvParams));
    }
    if (myWorkDirectory != null) {
      if (!myWorkDirectory.isDirectory()) {
        throw new ExecutionException("Cannot start process, the working directory " + myWorkDirectory + " does not exist");
      }
      builder.directory(myWorkDirectory);
    }
    try {
      return builder.start();
    }
    catch (IOException e) {
      throw new ExecutionException(e.getMessage(), e);
    }
  }
}
