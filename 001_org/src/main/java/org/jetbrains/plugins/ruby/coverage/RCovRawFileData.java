package org.jetbrains.plugins.ruby.coverage;

import org.jetbrains.annotations.NotNull;

/**
 * The rcov data of one file: its path and, per line (0-based), the coverage type and hits.
 */
public class RCovRawFileData {
  private final String myFilePath;
  private final RCovCoverageType[] myCoverage;
  private final int[] myHits;

  public RCovRawFileData(@NotNull final String filePath, @NotNull final RCovCoverageType[] coverage, @NotNull final int[] hits) {
    myFilePath = filePath;
    myCoverage = coverage;
    myHits = hits;
  }

  @NotNull
  public String getFilePath() {
    return myFilePath;
  }

  public int getLinesNumber() {
    return myCoverage.length;
  }

  @NotNull
  public RCovCoverageType getCoverage(final int lineIndex) {
    return myCoverage[lineIndex];
  }

  public int getHits(final int lineIndex) {
    return myHits[lineIndex];
  }
}
