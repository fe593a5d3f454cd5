package org.jetbrains.plugins.ruby.ruby.run;

import org.jetbrains.plugins.ruby.RBundle;
import com.intellij.execution.ExecutionException;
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
   * The interpreter with the parameters, in the working folder; its environment map holds the parent's
   * environment when it is passed on, then the extra one, so that patches see the values in force.
   */
  @NotNull
  public static GeneralCommandLine createAndSetupCmdLine(@Nullable Object settings, @Nullable String workingDir,
                                                         @Nullable Map<String, String> additionalEnvs, boolean passParentEnvs,
                                                         @NotNull String interpreterPath, @Nullable Sdk sdk, @NotNull String... params) {
    final GeneralCommandLine commandLine = new GeneralCommandLine(interpreterPath);
    commandLine.addParameters(params);
    commandLine.setWorkDirectory(workingDir);
    final Map<String, String> envs = passParentEnvs ? new HashMap<String, String>(System.getenv()) : new HashMap<String, String>();
    if (additionalEnvs != null) {
      envs.putAll(additionalEnvs);
    }
    commandLine.setEnvParams(envs);
    commandLine.setPassParentEnvs(passParentEnvs);
    return commandLine;
  }

  /**
   * Starts the SDK's interpreter with the arguments in the working folder; the parent's environment is passed on
   * when asked, with the extra one.
   */
  @NotNull
  public static Process createProcess(@Nullable String workingDir, boolean passParentEnvs, @Nullable Map<String, String> additionalEnvs,
                                      @Nullable Sdk sdk, @NotNull String... arguments) throws ExecutionException {
    if (sdk == null) {
      throw new ExecutionException(RBundle.message("sdk.no.specified"));
    }
    return createAndSetupCmdLine(null, workingDir, additionalEnvs, passParentEnvs, sdk.getHomePath(), sdk, arguments).createProcess();
  }
}
