// Stand-in for the IDE host platform: the qualified name of an extension point.
package com.intellij.openapi.extensions;

import org.jetbrains.annotations.NotNull;

public class ExtensionPointName<T> {
  private final String myName;

  public ExtensionPointName(@NotNull String name) {
    myName = name;
  }

  public static <T> ExtensionPointName<T> create(@NotNull String name) {
    return new ExtensionPointName<T>(name);
  }

  public String getName() {
    return myName;
  }

  public T[] getExtensions() {
    return Extensions.getExtensions(this);
  }

  public String toString() {
    return myName;
  }
}
