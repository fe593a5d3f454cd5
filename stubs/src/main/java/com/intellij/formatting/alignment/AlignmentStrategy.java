// Stand-in for the IDE host platform: hands out the alignments of a block's children by element type.
package com.intellij.formatting.alignment;

import com.intellij.formatting.Alignment;
import com.intellij.psi.tree.IElementType;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class AlignmentStrategy {
  private static final AlignmentStrategy NULL_STRATEGY = new AlignmentStrategy() {
    @Nullable
    public Alignment getAlignment(@Nullable IElementType childType) {
      return null;
    }
  };

  public static AlignmentStrategy getNullStrategy() {
    return NULL_STRATEGY;
  }

  /**
   * One alignment per target type; the others get none.
   */
  public static AlignmentPerTypeStrategy createAlignmentPerTypeStrategy(Collection<IElementType> targetTypes, boolean allowBackwardShift) {
    return new AlignmentPerTypeStrategy(targetTypes, allowBackwardShift);
  }

  @Nullable
  public abstract Alignment getAlignment(@Nullable IElementType childType);

  public static class AlignmentPerTypeStrategy extends AlignmentStrategy {
    private final Map<IElementType, Alignment> myAlignments = new HashMap<IElementType, Alignment>();
    private final boolean myAllowBackwardShift;

    AlignmentPerTypeStrategy(Collection<IElementType> targetTypes, boolean allowBackwardShift) {
      myAllowBackwardShift = allowBackwardShift;
      for (IElementType type : targetTypes) {
        myAlignments.put(type, Alignment.createAlignment(allowBackwardShift));
      }
    }

    @Nullable
    public Alignment getAlignment(@Nullable IElementType childType) {
      return myAlignments.get(childType);
    }

    /**
     * The children of that type that come from now on get a new alignment.
     */
    public void renewAlignment(IElementType type) {
      if (myAlignments.containsKey(type)) {
        myAlignments.put(type, Alignment.createAlignment(myAllowBackwardShift));
      }
    }
  }
}
