package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The <<ID that starts a heredoc.
 */
public interface RHeredocId extends RPsiElement {
  @Nullable
  RHeredocValue getHeredocValue();
}
