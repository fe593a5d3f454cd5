/*
 * A key-value pair node: the key and value are the first and second Ruby children by position, and
 * getKeyText turns the key into text through RubyPsiUtil.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.assoc;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBase;

public class RAssocImpl extends RPsiElementBase implements RAssoc {
  public RAssocImpl(@NotNull IElementType type) {
    super(type);
  }

  @Nullable
  public RPsiElement getKey() {
    return childAt(RPsiElement.class, 0);
  }

  @Nullable
  public RPsiElement getValue() {
    // Null when the pair has fewer than two Ruby children.
    return childAt(RPsiElement.class, 1);
  }

  @Nullable
  public String getKeyText() {
    final RPsiElement key = getKey();
    // Returns null when no key child exists.
    return key != null ? RubyPsiUtil.getElementText(key) : null;
  }
}
