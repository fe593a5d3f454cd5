// Stand-in for the IDE host platform: the JDK, class path, main class and arguments of a Java process.
package com.intellij.execution.configurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathsList;
import java.nio.charset.Charset;

public class SimpleJavaParameters {
  public ParametersList getVMParametersList() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public PathsList getClassPath() {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void setCharset(Charset charset) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void setJdk(Sdk jdk) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void setWorkingDirectory(String path) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public void setMainClass(String mainClass) {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }

  public OSProcessHandler createOSProcessHandler() throws ExecutionException {
    throw new UnsupportedOperationException("D11: the database console run configuration");
  }
}
