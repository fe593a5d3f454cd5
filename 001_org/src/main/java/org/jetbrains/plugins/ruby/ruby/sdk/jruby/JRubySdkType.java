package org.jetbrains.plugins.ruby.ruby.sdk.jruby;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * A Ruby SDK whose interpreter is JRuby ("jruby -v" prints "jruby 1.5.1 (ruby 1.8.7 ...)").
 */
public class JRubySdkType extends RubySdkType {
  private JRubySdkType() {
  }

  public static boolean isJRubySDK(@Nullable final Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof RubySdkType && sdk.getVersionString() != null &&
           sdk.getVersionString().toLowerCase().startsWith("jruby");
  }
}
