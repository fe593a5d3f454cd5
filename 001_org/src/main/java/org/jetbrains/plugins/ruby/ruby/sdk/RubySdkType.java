/*
 * Treats a Ruby interpreter file as an SDK home and reads its version by running it with -v. The
 * static helpers then answer questions from the version string stored on an SDK: the
 * implementation by substring, the language version from the first "major.minor" pair, and the
 * build platform from the first bracketed text. getVersionString starts an external process and
 * blocks until it exits. The static helpers accept a null SDK and then answer false, null or "".
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ModuleRootManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

/**
 * The Ruby SDK: its home is the ruby interpreter, and its version string is the first line of
 * "ruby -v", such as "ruby 1.9.2p0 (2010-08-18 revision 29036) [i686-linux]".
 */
public class RubySdkType extends SdkType {
  /**
   * Only the first match is used. In "ruby 1.9.2p0 (2010-08-18 ...)" it yields 1 and 9, and the
   * date is never matched because it uses dashes.
   */
  @NonNls private static final Pattern LANGUAGE_VERSION = Pattern.compile("(\\d+)\\.(\\d+)");
  /**
   * In the example version string this yields i686-linux.
   */
  @NonNls private static final Pattern PLATFORM = Pattern.compile("\\[([^\\]]+)\\]");

  public RubySdkType() {
    super("RUBY_SDK");
  }

  public boolean isValidSdkHome(final String path) {
    // Any existing regular file is accepted; nothing here checks that it is a Ruby interpreter.
    return path != null && new File(path).isFile();
  }

  @Nullable
  public String getVersionString(final String sdkHome) {
    try {
      // Standard error is merged into the output, so a version printed on standard error is still
      // read as the first line.
      final Process process = new ProcessBuilder(sdkHome, "-v").redirectErrorStream(true).start();
      final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      try {
        final String line = reader.readLine();
        // Only the first line is kept, and it is kept only when the process exits with 0. It is
        // null when the process printed nothing.
        return process.waitFor() == 0 ? line : null;
      }
      finally {
        reader.close();
      }
    }
    catch (IOException e) {
      // A process that cannot be started or read gives no version, and so does an interrupted
      // wait.
      return null;
    }
    catch (InterruptedException e) {
      return null;
    }
  }

  /**
   * The module's SDK when it is a Ruby SDK.
   */
  @Nullable
  public static Sdk findRubySdkForModule(@Nullable final Module module) {
    // A disposed module is treated the same as no module. A module whose SDK is not a Ruby SDK
    // also gives null.
    final Sdk sdk = module == null || module.isDisposed() ? null : ModuleRootManager.getInstance(module).getSdk();
    return RubySdkUtil.isRubySDK(sdk) ? sdk : null;
  }

  /**
   * The folder of the interpreter.
   */
  @Nullable
  public static String getBinPath(@Nullable final Sdk sdk) {
    final String home = sdk != null ? sdk.getHomePath() : null;
    // A home of /usr/bin/ruby gives /usr/bin; a home with no parent folder gives null.
    return home != null ? new File(home).getParent() : null;
  }

  private static boolean versionContains(@Nullable Sdk sdk, String text) {
    // Lowercasing the version string makes the match ignore case; "IronRuby 1.0" contains
    // "ironruby".
    return sdk != null && sdk.getVersionString() != null && sdk.getVersionString().toLowerCase().contains(text);
  }

  public static boolean isIronRuby(@Nullable final Sdk sdk) {
    return versionContains(sdk, "ironruby");
  }

  public static boolean isMacRuby(@Nullable final Sdk sdk) {
    return versionContains(sdk, "macruby");
  }

  public static boolean isRubinius(@Nullable final Sdk sdk) {
    return versionContains(sdk, "rubinius");
  }

  @Nullable
  private static int[] getLanguageVersion(@Nullable Sdk sdk) {
    final String version = sdk != null ? sdk.getVersionString() : null;
    final Matcher matcher = version != null ? LANGUAGE_VERSION.matcher(version) : null;
    return matcher != null && matcher.find() ? new int[]{Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2))} : null;
  }

  public static boolean isRuby18(@Nullable final Sdk sdk) {
    final int[] version = getLanguageVersion(sdk);
    // Only major version 1 with minor 8 or lower counts, so "1.8.7" gives true and "1.9.2" gives
    // false.
    return version != null && version[0] == 1 && version[1] <= 8;
  }

  /**
   * Ruby 1.9 or later.
   */
  public static boolean isRuby19(@Nullable final Sdk sdk) {
    final int[] version = getLanguageVersion(sdk);
    // A major version above 1 counts regardless of minor, so both "1.9.2" and "2.0.0" give true.
    return version != null && (version[0] > 1 || version[1] >= 9);
  }

  /**
   * The platform the interpreter was built for, such as "i386-mswin32", or "" when not known.
   */
  public static String getPlatform(@Nullable final Sdk sdk) {
    final String version = sdk != null ? sdk.getVersionString() : null;
    final Matcher matcher = version != null ? PLATFORM.matcher(version) : null;
    // The result is "" when there is no SDK, no version string, or no bracketed text.
    return matcher != null && matcher.find() ? matcher.group(1) : "";
  }
}
