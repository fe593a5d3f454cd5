package org.jetbrains.plugins.ruby.coverage;

/**
 * How rcov saw a line: run, not run though it is code, or inferred (no code of its own, such as a comment, a blank
 * line or an "end").
 */
public enum RCovCoverageType {
  COVERED,
  NOT_COVERED,
  INFERRED
}
