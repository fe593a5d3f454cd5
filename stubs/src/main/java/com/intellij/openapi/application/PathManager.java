// Stand-in for the IDE host platform: the config folder, set by the system property host.config.path (default: ~/.rubyplugin/config).
package com.intellij.openapi.application;

import java.io.File;

public class PathManager {
  public static final String PROPERTY_CONFIG_PATH = "host.config.path";

  public static String getConfigPath() {
    return System.getProperty(PROPERTY_CONFIG_PATH,
                              System.getProperty("user.home") + File.separator + ".rubyplugin" + File.separator + "config");
  }
}
