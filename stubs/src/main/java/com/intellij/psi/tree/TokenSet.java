// Stand-in for the IDE host platform: a set of element types.
package com.intellij.psi.tree;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class TokenSet {
  private final Set<IElementType> myTypes;

  private TokenSet(Set<IElementType> types) {
    myTypes = types;
  }

  public static TokenSet create(IElementType... types) {
    return new TokenSet(new HashSet<IElementType>(Arrays.asList(types)));
  }

  public boolean contains(IElementType type) {
    return myTypes.contains(type);
  }
}
