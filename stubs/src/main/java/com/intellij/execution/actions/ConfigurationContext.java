// Stand-in for the IDE host platform: where "Run" was asked for: the location, its module and project.
package com.intellij.execution.actions;

import com.intellij.execution.Location;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class ConfigurationContext {
  private final Location myLocation;

  public ConfigurationContext(Location location) {
    myLocation = location;
  }

  public Location getLocation() {
    return myLocation;
  }

  public Module getModule() {
    return myLocation.getModule();
  }

  public Project getProject() {
    return myLocation.getProject();
  }
}
