package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The running state of a Ruby run configuration.
 */
public abstract class RubyAbstractCommandLineState {
  @NonNls private static final String DEBUG_BASE_GEM = "ruby-debug-base";
  @NonNls private static final String DEBUG_BASE_19_GEM = "ruby-debug-base19x";

  /**
   * The debugger's base gem for the SDK's language: ruby-debug-base19x from Ruby 1.9 on.
   */
  @NotNull
  public static String getDebugBaseGemName(@Nullable Sdk sdk) {
    return RubySdkType.isRuby19(sdk) ? DEBUG_BASE_19_GEM : DEBUG_BASE_GEM;
  }
}
