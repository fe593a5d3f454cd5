/*
 * Keeps one flag per run configuration. The editor puts a fresh instance into the configuration's
 * user data, and getFrom reads it back. readExternal and writeExternal store the flag as a boolean
 * attribute of the configuration's XML element.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.util.Key;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Whether a Ruby run configuration runs through "bundle exec"; kept in the configuration's user
 * data and saved with it.
 */
public class BundleExecSettings {
  /**
   * User data key; a configuration without an entry under it counts as disabled.
   */
  private static final Key<BundleExecSettings> KEY = Key.create("BundleExecSettings");
  @NonNls private static final String ENABLED_ATTR = "bundleExecEnabled";

  public boolean isBundleExecEnabled;

  @NotNull
  public static BundleExecSettings createSettings(boolean bundleExecEnabled) {
    final BundleExecSettings settings = new BundleExecSettings();
    settings.isBundleExecEnabled = bundleExecEnabled;
    return settings;
  }

  @NotNull
  public static BundleExecSettings getFrom(@NotNull AbstractRubyRunConfiguration configuration) {
    final BundleExecSettings settings = configuration.getUserData(KEY);
    // A missing entry gives a new instance with the flag false, and that instance is not stored in
    // the configuration.
    return settings != null ? settings : new BundleExecSettings();
  }

  public static void putTo(@NotNull AbstractRubyRunConfiguration configuration, @NotNull BundleExecSettings settings) {
    configuration.putUserData(KEY, settings);
  }

  @NotNull
  public static BundleExecSettings readExternal(@NotNull Element element) {
    // Boolean.parseBoolean gives false for a missing attribute and for any text other than "true",
    // in any letter case.
    return createSettings(Boolean.parseBoolean(element.getAttributeValue(ENABLED_ATTR)));
  }

  public void writeExternal(@NotNull Element element) {
    element.setAttribute(ENABLED_ATTR, String.valueOf(isBundleExecEnabled));
  }
}
