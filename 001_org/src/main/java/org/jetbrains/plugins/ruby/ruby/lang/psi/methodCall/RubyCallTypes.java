package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.Nullable;

public class RubyCallTypes {
  public static final RubyCallType RAISE_CALL = new RubyCallType("raise");

  private RubyCallTypes() {
  }

  /**
   * The call type of a command: raise and fail raise; other commands have none.
   */
  @Nullable
  public static RubyCallType getCallType(@Nullable final String command) {
    return "raise".equals(command) || "fail".equals(command) ? RAISE_CALL : null;
  }
}
