package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.SdkType;

import java.io.File;

/**
 * The Ruby SDK: its home is the ruby interpreter.
 */
public class RubySdkType extends SdkType {
  public RubySdkType() {
    super("RUBY_SDK");
  }

  public boolean isValidSdkHome(final String path) {
    return path != null && new File(path).isFile();
  }
}
