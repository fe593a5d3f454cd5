// Stand-in for the IDE host platform: a coverage run's data file, read by a runner for an engine.
package com.intellij.coverage;

public interface CoverageSuite {
  String getPresentableName();

  String getCoverageDataFileName();

  CoverageRunner getRunner();

  CoverageEngine getCoverageEngine();
}
