package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

/**
 * Finds the gems that need a gem: those of a set whose dependencies the gem satisfies.
 */
public class GemBackwardDependencyResolver {
  private GemBackwardDependencyResolver() {
  }

  /**
   * The gems among all that depend on the gem, save those whose dependency a staying gem meets too; with recursive,
   * also those that depend on them.
   */
  @NotNull
  public static Set<GemInfo> getDependentGems(@Nullable Sdk sdk, @NotNull Collection<GemInfo> allGems, @NotNull Collection<GemInfo> staying,
                                              @NotNull GemInfo gem, boolean recursive) {
    final Set<GemInfo> result = new HashSet<GemInfo>();
    collect(GemSearchUtil.getFullGems(sdk, allGems), staying, gem, recursive, result);
    return result;
  }

  private static void collect(Collection<GemInfo> allGems, Collection<GemInfo> staying, GemInfo gem, boolean recursive, Set<GemInfo> result) {
    for (GemInfo candidate : allGems) {
      for (GemDependency dependency : candidate.getDependencies()) {
        if (dependency.getName().equals(gem.getName()) && dependency.isSatisfied(gem) && GemSearchUtil.findGem(staying, dependency) == null &&
            result.add(candidate) && recursive) {
          collect(allGems, Collections.<GemInfo>emptyList(), candidate, true, result);
        }
      }
    }
  }
}
