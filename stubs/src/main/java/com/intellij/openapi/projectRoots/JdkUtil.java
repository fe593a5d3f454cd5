// Stand-in for the IDE host platform: JDK helpers.
package com.intellij.openapi.projectRoots;

import java.io.File;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class JdkUtil {
  private JdkUtil() {
  }

  /** The main attribute of the manifest of the JDK's runtime jar, or null when it has none (a modular JDK). */
  public static String getJdkMainAttribute(Sdk jdk, Attributes.Name attributeName) {
    final String home = jdk.getHomePath();
    for (String path : new String[]{"jre/lib/rt.jar", "lib/rt.jar"}) {
      final File rtJar = new File(home, path);
      if (!rtJar.isFile()) continue;
      try {
        final JarFile jar = new JarFile(rtJar);
        try {
          final Manifest manifest = jar.getManifest();
          return manifest == null ? null : manifest.getMainAttributes().getValue(attributeName);
        }
        finally {
          jar.close();
        }
      }
      catch (IOException e) {
        return null;
      }
    }
    return null;
  }
}
