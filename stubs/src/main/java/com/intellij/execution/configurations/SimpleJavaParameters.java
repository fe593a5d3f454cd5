// Stand-in for the IDE host platform: the JDK, class path, main class and arguments of a Java process, started with the
// JDK's bin/java (the running JDK's when none is set).
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathsList;
import com.intellij.util.SystemProperties;

import java.io.File;
import java.nio.charset.Charset;

public class SimpleJavaParameters {
  private final ParametersList myVMParameters = new ParametersList();
  private final ParametersList myProgramParameters = new ParametersList();
  private final PathsList myClassPath = new PathsList();
  private Charset myCharset;
  private Sdk myJdk;
  private String myWorkingDirectory;
  private String myMainClass;

  public ParametersList getVMParametersList() {
    return myVMParameters;
  }

  public ParametersList getProgramParametersList() {
    return myProgramParameters;
  }

  public PathsList getClassPath() {
    return myClassPath;
  }

  public void setCharset(Charset charset) {
    myCharset = charset;
  }

  public void setJdk(Sdk jdk) {
    myJdk = jdk;
  }

  public void setWorkingDirectory(String path) {
    myWorkingDirectory = path;
  }

  public void setMainClass(String mainClass) {
    myMainClass = mainClass;
  }

  public GeneralCommandLine toCommandLine() {
    // With no JDK, or one without a home path, this stub falls back to the running JDK; the
    // platform instead throws an ExecutionException that no JDK is set.
    final String home = myJdk != null && myJdk.getHomePath() != null ? myJdk.getHomePath() : SystemProperties.getJavaHome();
    final GeneralCommandLine commandLine = new GeneralCommandLine(new File(home, "bin/java").getPath());
    commandLine.addParameters(myVMParameters.getList());
    if (myCharset != null) {
      commandLine.addParameter("-Dfile.encoding=" + myCharset.name());
    }
    commandLine.addParameters("-classpath", myClassPath.getPathsString(), myMainClass);
    commandLine.addParameters(myProgramParameters.getList());
    commandLine.setWorkDirectory(myWorkingDirectory);
    return commandLine;
  }

  public OSProcessHandler createOSProcessHandler() throws ExecutionException {
    final GeneralCommandLine commandLine = toCommandLine();
    return new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), myCharset);
  }
}
