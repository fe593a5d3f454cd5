package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubySdkUtil {
  @NonNls private static final String CYGDRIVE = "/cygdrive/";

  private RubySdkUtil() {
  }

  public static boolean isRubySDK(@Nullable final Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof RubySdkType;
  }

  /**
   * Where the SDK's rubygems puts gem executables: the interpreter's folder.
   */
  @NotNull
  public static String getGemsBinFolderPath(@NotNull final Sdk sdk) {
    final String binPath = RubySdkType.getBinPath(sdk);
    return binPath != null ? binPath : "";
  }

  /**
   * A Cygwin path "/cygdrive/c/ruby" as "c:/ruby"; other paths as they are.
   */
  @NotNull
  public static String unCygwinizePath(@Nullable final Sdk sdk, @NotNull final String path) {
    if (path.startsWith(CYGDRIVE) && path.length() > CYGDRIVE.length()) {
      return path.charAt(CYGDRIVE.length()) + ":" + path.substring(CYGDRIVE.length() + 1);
    }
    return path;
  }
}
