package org.jetbrains.plugins.ruby.ruby.lang.psi.assoc;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A key-value pair of a hash.
 */
public interface RAssoc extends RPsiElement {
  @Nullable
  RPsiElement getKey();

  @Nullable
  RPsiElement getValue();

  /**
   * The key as a name: a symbol without its colon, a string without its quotes.
   */
  @Nullable
  String getKeyText();
}
