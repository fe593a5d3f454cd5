package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Command lines that run the SDK's interpreter.
 */
public class Runner {
  private Runner() {
  }

  /**
   * The interpreter with the parameters, in the working folder, with the extra environment.
   */
  @NotNull
  public static GeneralCommandLine createAndSetupCmdLine(@Nullable Object settings, @Nullable String workingDir,
                                                         @Nullable Map<String, String> additionalEnvs, boolean passParentEnvs,
                                                         @NotNull String interpreterPath, @Nullable Sdk sdk, @NotNull String... params) {
    final GeneralCommandLine commandLine = new GeneralCommandLine(interpreterPath);
    commandLine.addParameters(params);
    commandLine.setWorkDirectory(workingDir);
    commandLine.setEnvParams(new HashMap<String, String>(additionalEnvs != null ? additionalEnvs : new HashMap<String, String>()));
    commandLine.setPassParentEnvs(passParentEnvs);
    return commandLine;
  }
}
