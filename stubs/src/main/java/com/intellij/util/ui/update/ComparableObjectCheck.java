// Stand-in for the IDE host platform: equality and hash code by equality objects.
package com.intellij.util.ui.update;

import java.util.Arrays;
import org.jetbrains.annotations.NotNull;

public class ComparableObjectCheck {
  public static boolean equals(@NotNull ComparableObject me, Object him) {
    if (me == him) return true;
    if (!(him instanceof ComparableObject) || me.getClass() != him.getClass()) return false;
    return Arrays.equals(me.getEqualityObjects(), ((ComparableObject)him).getEqualityObjects());
  }

  public static int hashCode(@NotNull ComparableObject me, int superCode) {
    Object[] objects = me.getEqualityObjects();
    return objects.length == 1 && objects[0] == me ? superCode : Arrays.hashCode(objects);
  }
}
