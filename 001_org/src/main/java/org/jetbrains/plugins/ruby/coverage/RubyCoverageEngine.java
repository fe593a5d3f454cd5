/*
 * Creates Ruby coverage suites whose working folder is the project's base folder, and hands report
 * generation to RCovReportGenerator.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Ruby coverage: suites of rcov data, whose relative paths start from the project folder, and their HTML reports.
 */
public class RubyCoverageEngine extends CoverageEngine {
  public CoverageSuite createCoverageSuite(@NotNull final CoverageRunner runner, @NotNull final String name,
                                           @NotNull final String dataFileName, @NotNull final Project project) {
    // A project without a base folder yields a suite whose working folder is null, so the suite's
    // relative paths then have no folder to start from.
    final VirtualFile baseDir = project.getBaseDir();
    return new RubyCoverageSuite(name, dataFileName, runner, this, baseDir != null ? baseDir.getPath() : null);
  }

  public void generateReport(@NotNull final Project project, @NotNull final DataContext dataContext,
                             @NotNull final CoverageSuitesBundle suite) {
    // The whole bundle of suites is passed on unchanged; building the report is left entirely to
    // RCovReportGenerator.
    RCovReportGenerator.generate(project, dataContext, suite);
  }
}
