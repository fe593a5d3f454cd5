// Stand-in for the IDE host platform: an object compared by its equality objects.
package com.intellij.util.ui.update;

public interface ComparableObject {
  Object[] getEqualityObjects();
}
