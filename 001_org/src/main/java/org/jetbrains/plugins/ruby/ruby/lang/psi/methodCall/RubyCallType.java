package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

/**
 * What a call of a known method does.
 */
public class RubyCallType {
  private final String myName;

  public RubyCallType(final String name) {
    myName = name;
  }

  public String toString() {
    return myName;
  }
}
