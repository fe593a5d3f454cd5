// Stand-in for the IDE host platform: the config folder, set by the system property host.config.path (default: ~/.rubyplugin/config).
package com.intellij.openapi.application;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.net.URL;

public class PathManager {
  public static final String PROPERTY_CONFIG_PATH = "host.config.path";

  /**
   * Where options files lie: the folder that $OPTIONS$ names, the config folder itself.
   */
  public static String getOptionsPath() {
    return getConfigPath();
  }

  /**
   * The host's working folder: the folder the launcher runs in.
   */
  public static String getBinPath() {
    return new File("").getAbsolutePath();
  }

  /**
   * The class path root (folder or jar) that holds the resource of the class.
   */
  @Nullable
  public static String getResourceRoot(Class aClass, String resourcePath) {
    URL url = aClass.getResource(resourcePath);
    if (url == null) return null;
    String path = url.toExternalForm();
    if (path.startsWith("jar:")) {
      path = path.substring("jar:".length(), path.indexOf("!/"));
    }
    else {
      path = path.substring(0, path.length() - resourcePath.length());
    }
    try {
      return new File(new URL(path).toURI()).getPath();
    }
    catch (Exception e) {
      return null;
    }
  }

  public static String getConfigPath() {
    return System.getProperty(PROPERTY_CONFIG_PATH,
                              System.getProperty("user.home") + File.separator + ".rubyplugin" + File.separator + "config");
  }
}
