/*
 * Base for run configurations of a Rake task; it adds nothing to the Ruby run configuration but
 * the abstract list of test frameworks each subclass reports for the tests its task runs.
 */
package org.jetbrains.plugins.ruby.rake.runConfigurations;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Runs a Rake task, with the test frameworks whose tests it runs.
 */
public abstract class RakeRunConfiguration extends AbstractRubyRunConfiguration<RakeRunConfiguration> {
  protected RakeRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
  }

  public abstract List<SupportedTestFramework> getAttachedTestFrameworks();
}
