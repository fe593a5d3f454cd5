/*
 * Base state for RSpec test runs, with a static helper that sets up RSpec support in an
 * environment map for an SDK and module.
 */
package org.jetbrains.plugins.ruby.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

/**
 * The state of RSpec runs; only its test tree environment is used here (by the Spork server).
 */
public abstract class RSpecRunCommandLineState extends RAbstractTestsCommandLineState {
  protected RSpecRunCommandLineState(AbstractRubyRunConfiguration config, ExecutionEnvironment env) {
    super(config, env);
  }

  public static void configureTestFrameworkSupport(@NotNull Map<String, String> envs, @NotNull Sdk sdk, @Nullable Module module)
    throws ExecutionException {
    // Passes a one-element list, so only RSpec support is configured; the given map is handed
    // through, and a failure surfaces as an ExecutionException.
    configureTestFrameworksSupport(envs, sdk, module, Collections.singletonList(SupportedTestFramework.RSPEC));
  }
}
