package org.jetbrains.plugins.ruby.coverage;

import org.jetbrains.annotations.NotNull;

public class RubyCoverageUtil {
  private RubyCoverageUtil() {
  }

  /**
   * A line that rcov inferred and that never ran holds no code of its own: a comment, a blank line or an "end".
   */
  public static boolean isMostLikelyNonSrcCode(final int lineIndex, @NotNull final RCovRawFileData file) {
    return file.getCoverage(lineIndex) == RCovCoverageType.INFERRED && file.getHits(lineIndex) == 0;
  }
}
