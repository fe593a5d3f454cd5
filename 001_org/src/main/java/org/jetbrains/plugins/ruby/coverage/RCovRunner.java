/*
 * Loads RCov coverage data into the IDE's coverage model. The session file is deserialized into
 * raw per-file data, and each file becomes class data keyed by its path, holding one LineData per
 * source line. Relative file paths are resolved against the suite's working directory, and lines
 * judged non-source stay null. The remaining overrides identify the runner by id, name and data
 * file extension and tie it to the Ruby coverage engine.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageRunner;
import com.intellij.coverage.CoverageSuite;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineCoverage;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs report data deserialization.
 */
public class RCovRunner extends CoverageRunner {
  private static final Logger LOG = Logger.getInstance(RCovRunner.class.getName());

  private static final String PRESENTABLE_NAME = RCovBundle.message("rcov.runner.name");
  private static final String RCOV_ID = "rcov";
  private static final String RCOV_EXTENSION = "rcov";

  @Override
  public ProjectData loadCoverageData(@NotNull final File sessionDataFile, @Nullable final CoverageSuite baseCoverageSuite) {
    final ProjectData projectData = new ProjectData();

    // A null or non-Ruby suite yields empty data, and so does a session file that fails to
    // deserialize.
    if (!(baseCoverageSuite instanceof RubyCoverageSuite)) {
      LOG.warn("Ruby coverage suite is expected here!");
      return projectData;
    }

    final List<RCovRawFileData> rawCoverage = RCovDeserializationService.deserialize(sessionDataFile.getPath());
    if (rawCoverage == null) {
      return projectData;
    }

    final String workingDir = ((RubyCoverageSuite)baseCoverageSuite).getWorkingDirectory();
    for (RCovRawFileData file : rawCoverage) {
      final String normalizedFilePath = normalizePath(file.getFilePath(), workingDir);
      final ClassData classData = projectData.getOrCreateClassData(normalizedFilePath);
      final int linesNumber = file.getLinesNumber();
      final LineData[] lines = new LineData[linesNumber + 1];

      for (int lineIndex = 0; lineIndex < linesNumber; lineIndex++) {
        int index = lineIndex + 1;

        // Lines judged non-source stay null, like slot 0, and carry no status or hit count.
        if (RubyCoverageUtil.isMostLikelyNonSrcCode(lineIndex, file)) {
          lines[index] = null;
          continue;
        } else if (lines[index] == null) {
          lines[index] = new LineData(index, "");
        }

        final LineData lineData = lines[index];
        lineData.setStatus(calcStatus(file.getCoverage(lineIndex)));
        lineData.setHits(file.getHits(lineIndex));
      }

      classData.setLines(lines);
    }

    return projectData;
  }

  @Nullable
  private static String normalizePath(@NotNull final String rawFilePath, @Nullable final String workingDirectory) {
    if (workingDirectory != null) {
      // On Unix a path is relative when it does not start with the separator. For example,
      // "lib/a.rb" with working directory "/work" becomes "/work/lib/a.rb".
      if (SystemInfo.isUnix) {
        if (!rawFilePath.startsWith(File.separator)) {
          return workingDirectory + "/" + rawFilePath;
        }
      } else if (SystemInfo.isWindows) {
        // On Windows a path counts as absolute only if it has more than 3 characters and starts
        // with a letter, a colon and a slash or backslash. So "C:\a.rb" is kept, while "C:\" alone
        // gets prefixed. On other systems, or with no working directory, the path is returned
        // unchanged.
        if (rawFilePath.length() <= 3 ||
            !Character.isLetter(rawFilePath.charAt(0)) ||
            rawFilePath.charAt(1) != ':' ||
            (rawFilePath.charAt(2) != File.separatorChar && rawFilePath.charAt(2) != '/')) {
          return workingDirectory + "/" + rawFilePath;
        }
      }
    }
    return rawFilePath;
  }

  private byte calcStatus(@NotNull final RCovCoverageType rcovCoverageType) {
    // Every type other than NOT_COVERED maps to FULL, so partial coverage is never reported.
    return rcovCoverageType == RCovCoverageType.NOT_COVERED ? LineCoverage.NONE : LineCoverage.FULL;
  }

  @Override
  public String getPresentableName() {
    return PRESENTABLE_NAME;
  }

  @Override
  @NonNls
  public String getId() {
    return RCOV_ID;
  }

  @Override
  @NonNls
  public String getDataFileExtension() {
    return RCOV_EXTENSION;
  }

  @Override
  public boolean acceptsCoverageEngine(@NotNull final CoverageEngine engine) {
    // Only the Ruby coverage engine can use this runner.
    return engine instanceof RubyCoverageEngine;
  }

}
