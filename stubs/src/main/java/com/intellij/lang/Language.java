// Stand-in for the IDE host platform: a language, known by its id.
package com.intellij.lang;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> ourLanguages = new ConcurrentHashMap<String, Language>();

  private final String myID;

  /**
   * The language made under the id, if it has been loaded.
   */
  @Nullable
  public static Language findLanguageByID(String id) {
    return ourLanguages.get(id);
  }

  protected Language(@NotNull String id) {
    myID = id;
    ourLanguages.put(id, this);
  }

  @NotNull
  public String getID() {
    return myID;
  }

  public String toString() {
    return "Language: " + myID;
  }
}
