// Stand-in for the IDE host platform: state passed along while resolving.
package com.intellij.psi;

public class ResolveState {
  private static final ResolveState ourInitial = new ResolveState();

  public static ResolveState initial() {
    return ourInitial;
  }
}
