package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.openapi.util.Key;

public class ReferenceCompletionUtil {
  /**
   * Put on the reference that completion runs for.
   */
  public static final Key<Boolean> REFERENCE_BEING_COMPLETED = Key.create("REFERENCE_BEING_COMPLETED");

  private ReferenceCompletionUtil() {
  }
}
