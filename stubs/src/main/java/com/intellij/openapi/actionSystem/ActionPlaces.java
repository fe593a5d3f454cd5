// Stand-in for the IDE host platform: the names of the places where actions are shown.
package com.intellij.openapi.actionSystem;

public abstract class ActionPlaces {
  private ActionPlaces() {
  }

  public static boolean isToolbarPlace(String place) {
    return place != null && place.endsWith("Toolbar");
  }
}
