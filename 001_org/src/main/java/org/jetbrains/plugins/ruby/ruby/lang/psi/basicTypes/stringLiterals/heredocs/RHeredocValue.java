package org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.heredocs;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The lines of a heredoc, up to its terminator.
 */
public interface RHeredocValue extends RPsiElement {
}
