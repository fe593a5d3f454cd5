// Stand-in for the IDE host platform: the coverage suites shown together.
package com.intellij.coverage;

/**
 * Groups suites, takes its engine from the first suite and joins all suite names with commas.
 */
public class CoverageSuitesBundle {
  private final CoverageSuite[] mySuites;

  public CoverageSuitesBundle(CoverageSuite... suites) {
    mySuites = suites;
  }

  public CoverageSuite[] getSuites() {
    return mySuites;
  }

  public CoverageEngine getCoverageEngine() {
    return mySuites[0].getCoverageEngine();
  }

  public String getPresentableName() {
    final StringBuilder name = new StringBuilder();
    for (CoverageSuite suite : mySuites) {
      name.append(name.length() > 0 ? ", " : "").append(suite.getPresentableName());
    }
    return name.toString();
  }
}
