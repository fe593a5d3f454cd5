package org.jetbrains.plugins.ruby.ruby.interpret;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the calls that RubyPsiInterpreter finds on an object it stands for.
 */
public interface PsiCallable {
  void processCall(@NotNull RCallArguments arguments);
}
