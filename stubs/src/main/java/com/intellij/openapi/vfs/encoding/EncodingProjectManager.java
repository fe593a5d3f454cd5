// Stand-in for the IDE host platform: the project's file encoding: the platform default.
package com.intellij.openapi.vfs.encoding;

import com.intellij.openapi.project.Project;
import java.nio.charset.Charset;

public class EncodingProjectManager {
  private static final EncodingProjectManager ourInstance = new EncodingProjectManager();

  public static EncodingProjectManager getInstance(Project project) {
    return ourInstance;
  }

  public Charset getDefaultCharset() {
    return Charset.defaultCharset();
  }
}
