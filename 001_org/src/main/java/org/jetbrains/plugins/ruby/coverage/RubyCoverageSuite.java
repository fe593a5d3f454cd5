/*
 * Holds, unchanged after construction, what a coverage suite is made of: its shown name, the path
 * of its data file, the runner and engine that produced it, and the folder its data's relative
 * paths start from.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An rcov data file with the folder its relative paths start from.
 */
public class RubyCoverageSuite implements CoverageSuite {
  private final String myName;
  private final String myDataFileName;
  private final CoverageRunner myRunner;
  private final CoverageEngine myEngine;
  /**
   * May be null, as when RubyCoverageEngine finds no project base folder; readers of
   * getWorkingDirectory must allow for that.
   */
  private final String myWorkingDirectory;

  public RubyCoverageSuite(@NotNull final String name, @NotNull final String dataFileName, @NotNull final CoverageRunner runner,
                           @NotNull final CoverageEngine engine, @Nullable final String workingDirectory) {
    myName = name;
    myDataFileName = dataFileName;
    myRunner = runner;
    myEngine = engine;
    myWorkingDirectory = workingDirectory;
  }

  public String getPresentableName() {
    return myName;
  }

  /**
   * Path of the rcov data file that holds this suite's per-line coverage.
   */
  public String getCoverageDataFileName() {
    return myDataFileName;
  }

  public CoverageRunner getRunner() {
    return myRunner;
  }

  public CoverageEngine getCoverageEngine() {
    return myEngine;
  }

  @Nullable
  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }
}
