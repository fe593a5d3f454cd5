// Stand-in for the IDE host platform: a language, known by its id.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;

public abstract class Language {
  private final String myID;

  protected Language(@NotNull String id) {
    myID = id;
  }

  @NotNull
  public String getID() {
    return myID;
  }

  public String toString() {
    return "Language: " + myID;
  }
}
