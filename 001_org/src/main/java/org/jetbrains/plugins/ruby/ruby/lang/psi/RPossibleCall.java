package org.jetbrains.plugins.ruby.ruby.lang.psi;

/**
 * An element that may call a method: a call, a bare name or constant, or receiver.name.
 */
public interface RPossibleCall extends RPsiElement {
  /**
   * Whether it calls a method here (a bare name may be a local variable).
   */
  boolean isCall();

  /**
   * The name of the method it would call, or null when that is no name.
   */
  String getPossibleCommand();
}
