package org.jetbrains.plugins.ruby.rvm;

import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.util.LinkedHashSet;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Interpreters installed by RVM: ~/.rvm/rubies/NAME/bin/ruby, with gems in ~/.rvm/gems/NAME and the
 * global gem set ~/.rvm/gems/NAME@global.
 */
public class RVMSupportUtil {
  @NonNls private static final String RUBIES = File.separator + ".rvm" + File.separator + "rubies" + File.separator;

  private RVMSupportUtil() {
  }

  public static boolean isRVMInterpreter(@Nullable String homePath) {
    return homePath != null && homePath.contains(RUBIES);
  }

  /**
   * ~/.rvm/gems/NAME for the interpreter ~/.rvm/rubies/NAME/bin/ruby.
   */
  @NotNull
  public static String getGemsHome(@NotNull String homePath) {
    final int rubies = homePath.indexOf(RUBIES);
    final String rest = homePath.substring(rubies + RUBIES.length());
    final int nameEnd = rest.indexOf(File.separatorChar);
    final String name = nameEnd < 0 ? rest : rest.substring(0, nameEnd);
    return homePath.substring(0, rubies) + File.separator + ".rvm" + File.separator + "gems" + File.separator + name;
  }

  /**
   * The gem roots of the interpreter's gem set and of its global gem set.
   */
  @NotNull
  public static LinkedHashSet<String> determineGemRootsPaths(@NotNull Sdk sdk) {
    final String gemsHome = getGemsHome(sdk.getHomePath());
    final LinkedHashSet<String> result = new LinkedHashSet<String>();
    result.add(gemsHome + File.separator + "gems");
    result.add(gemsHome + "@global" + File.separator + "gems");
    return result;
  }
}
