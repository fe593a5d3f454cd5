package org.jetbrains.plugins.ruby.ruby.lang;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the files the plugin ships beside its classes, such as its Ruby scripts under rb/.
 */
public class RubySupportLoader {
  private RubySupportLoader() {
  }

  /**
   * The path of a shipped file or folder, looked up on the class path of the given class; null when
   * it is not there or not a plain file.
   */
  @Nullable
  public static String getScriptFullPath(@NotNull Class aClass, @NotNull String relativePath) {
    final URL url = aClass.getClassLoader().getResource(relativePath);
    if (url == null || !"file".equals(url.getProtocol())) {
      return null;
    }
    try {
      return new File(url.toURI()).getPath();
    }
    catch (URISyntaxException e) {
      return null;
    }
  }
}
