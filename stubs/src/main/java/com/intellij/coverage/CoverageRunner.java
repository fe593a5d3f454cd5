// Stand-in for the IDE host platform: reads a coverage data file of one kind (extension point coverageRunner).
package com.intellij.coverage;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CoverageRunner {
  public static final ExtensionPointName<CoverageRunner> EP_NAME = ExtensionPointName.create("com.intellij.coverageRunner");

  public abstract ProjectData loadCoverageData(@NotNull File sessionDataFile, @Nullable CoverageSuite baseCoverageSuite);

  public abstract String getPresentableName();

  public abstract String getId();

  public abstract String getDataFileExtension();

  public abstract boolean acceptsCoverageEngine(@NotNull CoverageEngine engine);

  /**
   * The registered runner that reads files with the extension, else null.
   */
  public static CoverageRunner getRunnerForExtension(String extension) {
    for (CoverageRunner runner : EP_NAME.getExtensions()) {
      if (runner.getDataFileExtension().equals(extension)) {
        return runner;
      }
    }
    return null;
  }
}
