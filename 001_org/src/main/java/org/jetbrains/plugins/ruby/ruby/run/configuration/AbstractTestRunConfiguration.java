package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;

/**
 * A run configuration of tests.
 */
public abstract class AbstractTestRunConfiguration<T> extends AbstractRubyRunConfiguration<T> {
  protected AbstractTestRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }
}
