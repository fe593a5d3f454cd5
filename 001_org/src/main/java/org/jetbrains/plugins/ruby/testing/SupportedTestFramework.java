/*
 * Enumerates the test frameworks the plugin runs, each with a display name, an id used when a
 * selection is serialized, and a flag marking whether it is built on Test::Unit. The two contains
 * methods classify a selected list by that flag, and serialize joins the ids of a selection into
 * one comma-separated string.
 */
package org.jetbrains.plugins.ruby.testing;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The test frameworks whose runs report to the test tree: those built on Test::Unit, and the BDD
 * ones.
 */
public enum SupportedTestFramework {
  TEST_UNIT("Test::Unit", "test_unit", true),
  SHOULDA("Shoulda", "shoulda", true),
  RSPEC("RSpec", "rspec", false),
  CUCUMBER("Cucumber", "cucumber", false);

  private final String myPresentableName;
  private final String myId;
  /**
   * True for Test::Unit and Shoulda; every constant with false counts as a BDD framework in
   * containsBddFramework.
   */
  private final boolean myTestUnitBased;

  SupportedTestFramework(@NonNls String presentableName, @NonNls String id, boolean testUnitBased) {
    myPresentableName = presentableName;
    myId = id;
    myTestUnitBased = testUnitBased;
  }

  @NotNull
  public String getPresentableName() {
    return myPresentableName;
  }

  public static boolean containsTestUnitBasedFramework(@NotNull List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework framework : frameworks) {
      if (framework.myTestUnitBased) {
        return true;
      }
    }
    return false;
  }

  public static boolean containsBddFramework(@NotNull List<SupportedTestFramework> frameworks) {
    for (SupportedTestFramework framework : frameworks) {
      if (!framework.myTestUnitBased) {
        return true;
      }
    }
    return false;
  }

  /**
   * The ids of the frameworks, separated by commas, e.g. "test_unit,cucumber".
   */
  @NotNull
  public static String serialize(@NotNull List<SupportedTestFramework> frameworks) {
    final StringBuilder result = new StringBuilder();
    for (SupportedTestFramework framework : frameworks) {
      // A comma goes before every id except the first, since the builder is still empty then; an
      // empty list yields an empty string.
      result.append(result.length() > 0 ? "," : "").append(framework.myId);
    }
    return result.toString();
  }
}
