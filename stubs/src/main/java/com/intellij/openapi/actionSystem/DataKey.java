// Stand-in for the IDE host platform: a typed name of data in a DataContext.
package com.intellij.openapi.actionSystem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DataKey<T> {
  private final String myName;

  private DataKey(String name) {
    myName = name;
  }

  /**
   * Makes a new key on each call, while the platform reuses one key per name.
   */
  public static <T> DataKey<T> create(@NotNull String name) {
    return new DataKey<T>(name);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @Nullable
  @SuppressWarnings("unchecked")
  public T getData(@NotNull DataContext dataContext) {
    return (T)dataContext.getData(myName);
  }

  public boolean equals(Object o) {
    return o instanceof DataKey && myName.equals(((DataKey)o).myName);
  }

  public int hashCode() {
    return myName.hashCode();
  }
}
