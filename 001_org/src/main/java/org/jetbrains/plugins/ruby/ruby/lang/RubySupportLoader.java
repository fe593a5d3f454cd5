package org.jetbrains.plugins.ruby.ruby.lang;

import com.intellij.openapi.application.PathManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the files the plugin ships beside its classes, such as its Ruby scripts under rb/. When the
 * plugin is a jar they are copied out once into a folder under the config path.
 */
public class RubySupportLoader {
  @NonNls private static final String SCRIPTS_FOLDER = "ruby-plugin-scripts";

  private RubySupportLoader() {
  }

  /**
   * The path of a shipped file or folder, looked up on the class path of the given class; null when
   * it is not there.
   */
  @Nullable
  public static String getScriptFullPath(@NotNull Class aClass, @NotNull String relativePath) {
    final URL url = aClass.getClassLoader().getResource(relativePath);
    if (url == null) {
      return null;
    }
    try {
      if ("jar".equals(url.getProtocol())) {
        return copyOutOfJar(((JarURLConnection)url.openConnection()).getJarFile(), relativePath);
      }
      return "file".equals(url.getProtocol()) ? new File(url.toURI()).getPath() : null;
    }
    catch (URISyntaxException e) {
      return null;
    }
    catch (IOException e) {
      return null;
    }
  }

  private static synchronized String copyOutOfJar(@NotNull JarFile jar, @NotNull String relativePath) throws IOException {
    final File scriptsRoot = new File(PathManager.getConfigPath(), SCRIPTS_FOLDER);
    final File target = new File(scriptsRoot, relativePath);
    if (!target.exists()) {
      final String prefix = relativePath.endsWith("/") ? relativePath : relativePath + "/";
      for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
        final JarEntry entry = entries.nextElement();
        if (!entry.isDirectory() && (entry.getName().equals(relativePath) || entry.getName().startsWith(prefix))) {
          final File file = new File(scriptsRoot, entry.getName());
          file.getParentFile().mkdirs();
          final InputStream in = jar.getInputStream(entry);
          final OutputStream out = new FileOutputStream(file);
          try {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
              out.write(buffer, 0, read);
            }
          }
          finally {
            in.close();
            out.close();
          }
        }
      }
    }
    return target.getPath();
  }
}
