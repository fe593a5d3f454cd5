/*
 * Looks up gems in one of three places: a module's gems, an SDK's gems, or a given collection.
 * Every overload ends in findGem(Collection, GemRequirement), which scans the collection and keeps
 * the satisfying gem with the highest version. Name and version arguments become a requirement via
 * requirement(). Overloads with a null module or SDK return null. findReplacingGem and
 * getFullGem(s) build on these lookups to map gems onto what an SDK actually has.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemUtil;

/**
 * Finds gems among a module's attached gems, an SDK's installed gems or a given collection. Where
 * several gems fit, the newest is taken.
 */
public class GemSearchUtil {
  private GemSearchUtil() {
  }

  /**
   * Shared comparator: it ranks candidates by version only, since the requirement has already
   * filtered by name.
   */
  private static final GemVersionComparator VERSION_ORDER = new GemVersionComparator();

  private static GemRequirement requirement(String name, @Nullable String version) {
    // A null version accepts any version of the name; otherwise only that exact version matches.
    return GemRequirement.asRequirement(version == null ? GemDependency.any(name) : GemDependency.equal(name, version));
  }

  @Nullable
  public static GemInfo findGem(@NotNull Collection<GemInfo> gems, @NotNull GemRequirement requirement) {
    GemInfo result = null;
    for (GemInfo gem : gems) {
      // Strict greater-than keeps the first seen of equally versioned gems. With versions 1.0, 2.0
      // and 2.0, the first 2.0 wins. An empty collection or no match gives null.
      if (requirement.isSatisfied(gem) && (result == null || VERSION_ORDER.compare(gem, result) > 0)) {
        result = gem;
      }
    }
    return result;
  }

  @Nullable
  public static GemInfo findGem(@NotNull Collection<GemInfo> gems, @NotNull GemDependency dependency) {
    return findGem(gems, GemRequirement.asRequirement(dependency));
  }

  @Nullable
  public static GemInfo findGem(@NotNull Collection<GemInfo> gems, @NotNull String name, @Nullable String version) {
    return findGem(gems, requirement(name, version));
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, @NotNull GemRequirement requirement) {
    // The module must be non-null here, unlike the GemDependency overload, which maps null to
    // null.
    return findGem(GemManager.getAllGems(module), requirement);
  }

  @Nullable
  public static GemInfo findGem(@Nullable Module module, @NotNull GemDependency dependency) {
    return module != null ? findGem(GemManager.getAllGems(module), dependency) : null;
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, @NotNull String name) {
    return findGem(module, name, null);
  }

  @Nullable
  public static GemInfo findGem(@NotNull Module module, @NotNull String name, @Nullable String version) {
    return findGem(GemManager.getAllGems(module), name, version);
  }

  @Nullable
  public static GemInfo findGem(@Nullable Sdk sdk, @NotNull GemDependency dependency) {
    return sdk != null ? findGem(GemManager.getInstance().getAllGems(sdk), dependency) : null;
  }

  @Nullable
  public static GemInfo findGem(@Nullable Sdk sdk, @NotNull String name) {
    return findGem(sdk, name, null);
  }

  @Nullable
  public static GemInfo findGem(@Nullable Sdk sdk, @NotNull String name, @Nullable String version) {
    return sdk != null ? findGem(GemManager.getInstance().getAllGems(sdk), name, version) : null;
  }

  public static boolean hasSameNameAndVersion(@NotNull String name, @NotNull String version, @NotNull GemInfo gem) {
    return name.equals(gem.getName()) && version.equals(gem.getVersion());
  }

  /**
   * A gem of the SDK to stand for one that is not valid there: the same version if the SDK has it,
   * else its newest version.
   */
  @Nullable
  public static GemInfo findReplacingGem(@NotNull GemInfo gem, @Nullable Sdk sdk) {
    // An exact version match is preferred; without one, the call with no version picks the newest
    // installed version of that name.
    final GemInfo sameVersion = findGem(sdk, gem.getName(), gem.getVersion());
    final GemInfo replacement = sameVersion != null ? sameVersion : findGem(sdk, gem.getName());
    // Even a gem found in the SDK is returned only if GemUtil.isValidInSdk accepts it; otherwise
    // the result is null.
    return GemUtil.isValidInSdk(replacement, sdk) ? replacement : null;
  }

  /**
   * The SDK's own record of a gem, with all it read from the spec, or null.
   */
  @Nullable
  public static GemInfo getFullGem(@Nullable Sdk sdk, @Nullable GemInfo gem) {
    return gem != null ? findGem(sdk, gem.getName(), gem.getVersion()) : null;
  }

  /**
   * The SDK's records of the gems; a gem the SDK lacks stands for itself.
   */
  @NotNull
  public static List<GemInfo> getFullGems(@Nullable Sdk sdk, @NotNull Collection<GemInfo> gems) {
    // The output keeps the input's order and size, one entry per input gem.
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (GemInfo gem : gems) {
      final GemInfo full = getFullGem(sdk, gem);
      result.add(full != null ? full : gem);
    }
    return result;
  }
}
