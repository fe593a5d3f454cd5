// Stand-in for the IDE host platform: a language's coverage support: its suites and reports (extension point coverageEngine).
package com.intellij.coverage;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public abstract class CoverageEngine {
  public static final ExtensionPointName<CoverageEngine> EP_NAME = ExtensionPointName.create("com.intellij.coverageEngine");

  public abstract CoverageSuite createCoverageSuite(@NotNull CoverageRunner runner, @NotNull String name, @NotNull String dataFileName,
                                                    @NotNull Project project);

  public abstract void generateReport(@NotNull Project project, @NotNull DataContext dataContext, @NotNull CoverageSuitesBundle suite);
}
