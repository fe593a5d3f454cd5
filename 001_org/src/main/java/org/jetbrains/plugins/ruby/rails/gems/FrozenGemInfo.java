package org.jetbrains.plugins.ruby.rails.gems;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemAdditionalInfo;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * A gem unpacked ("frozen") into an application's folder, such as vendor/gems, with the version it
 * was frozen from.
 */
public class FrozenGemInfo extends GemInfo {
  private final String myUnfrozenVersion;

  public FrozenGemInfo(@NotNull String name, @NotNull String version, @NotNull String url, Set<GemDependency> dependencies,
                       GemAdditionalInfo additionalInfo, @NotNull String unfrozenVersion) {
    super(name, version, url, null, dependencies, false, false, additionalInfo, false, null, false);
    myUnfrozenVersion = unfrozenVersion;
  }

  @NotNull
  public String getUnfrozenVersion() {
    return myUnfrozenVersion;
  }
}
