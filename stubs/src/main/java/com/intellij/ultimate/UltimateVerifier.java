// Stand-in for the IDE host platform: the edition check; it always refuses on this host.
package com.intellij.ultimate;

public class UltimateVerifier {
  private static final UltimateVerifier ourInstance = new UltimateVerifier();

  public static UltimateVerifier getInstance() {
    return ourInstance;
  }

  /**
   * Whether this edition may offer the feature: never here.
   */
  public boolean isUltimate() {
    return false;
  }
}
