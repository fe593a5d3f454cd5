/*
 * Program runner for every kind of Ruby run configuration, because it accepts any
 * AbstractRubyRunConfiguration. It accepts only the default Run executor, so it declines any other
 * executor, such as Debug.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.GenericProgramRunner;

import org.jetbrains.annotations.NonNls;

/**
 * Runs Ruby run configurations.
 */
public class RubyRunner extends GenericProgramRunner {
  @NonNls public static final String RUBY_RUNNER_ID = "RubyRunner";

  public String getRunnerId() {
    return RUBY_RUNNER_ID;
  }

  public boolean canRun(String executorId, RunProfile profile) {
    return DefaultRunExecutor.EXECUTOR_ID.equals(executorId) && profile instanceof AbstractRubyRunConfiguration;
  }
}
