package org.jetbrains.plugins.ruby.ruby.run.configuration;

/**
 * The settings of a run configuration of Ruby tests: what to run and from where.
 */
public interface AbstractRubyTestsRunConfigurationParams {
  AbstractRubyRunConfiguration.TestType getTestType();

  String getTestFileMask();
}
