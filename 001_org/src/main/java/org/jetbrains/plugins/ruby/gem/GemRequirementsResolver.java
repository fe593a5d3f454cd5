package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.projectRoots.Sdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

/**
 * Finds the gems that selected gems need at run time, with what those need in turn. A dependency
 * that a gem already there satisfies needs nothing; otherwise the newest fitting gem of the SDK is
 * taken. Without an SDK the selected gems' dependencies are found among the gems there, and only
 * the selected gems count as there for them. What nothing fits is unsatisfied.
 */
public class GemRequirementsResolver {
  private final Collection<GemInfo> myExistingGems;
  private final Collection<GemInfo> myCandidates;
  private final boolean myWithoutSdk;
  private final Collection<GemInfo> mySelectedGems;
  private final Collection<GemRequirement> myRequirements;
  private Set<GemRequirement> myUnsatisfied;

  public GemRequirementsResolver(@Nullable Sdk sdk, @NotNull Collection<GemInfo> existingGems, @NotNull Collection<GemInfo> selectedGems) {
    this(sdk, existingGems, selectedGems, Collections.<GemRequirement>emptySet());
  }

  /**
   * Also finds the gems for the requirements given, and what those need.
   */
  public GemRequirementsResolver(@Nullable Sdk sdk, @NotNull Collection<GemInfo> existingGems, @NotNull Collection<GemInfo> selectedGems,
                                 @NotNull Collection<GemRequirement> requirements) {
    myExistingGems = existingGems;
    myWithoutSdk = sdk == null;
    myCandidates = sdk != null ? GemManager.getInstance().getAllGems(sdk) : existingGems;
    mySelectedGems = selectedGems;
    myRequirements = requirements;
  }

  @NotNull
  public Set<GemInfo> resolveDependencies() {
    final Set<GemInfo> result = new LinkedHashSet<GemInfo>();
    final Set<GemInfo> present = new HashSet<GemInfo>(myExistingGems);
    present.addAll(mySelectedGems);
    myUnsatisfied = new LinkedHashSet<GemRequirement>();
    final LinkedList<GemInfo> queue = new LinkedList<GemInfo>(mySelectedGems);
    resolve(myRequirements, present, queue, result);
    if (myWithoutSdk) {
      present.retainAll(mySelectedGems);
    }
    while (!queue.isEmpty()) {
      resolve(requirementsOf(queue.removeFirst()), present, queue, result);
    }
    return result;
  }

  private void resolve(Collection<GemRequirement> requirements, Set<GemInfo> present, LinkedList<GemInfo> queue, Set<GemInfo> result) {
    for (GemRequirement requirement : requirements) {
      if (GemSearchUtil.findGem(present, requirement) != null) {
        continue;
      }
      final GemInfo gem = GemSearchUtil.findGem(myCandidates, requirement);
      if (gem == null) {
        myUnsatisfied.add(requirement);
      }
      else if (present.add(gem)) {
        result.add(gem);
        queue.add(gem);
      }
    }
  }

  @NotNull
  public Collection<GemRequirement> getUnsatisfiedRequirements() {
    if (myUnsatisfied == null) {
      resolveDependencies();
    }
    return myUnsatisfied;
  }

  // one requirement per gem name, holding all the gem's dependencies on it
  private static List<GemRequirement> requirementsOf(GemInfo gem) {
    final Map<String, Element> byName = new LinkedHashMap<String, Element>();
    for (GemDependency dependency : gem.getDependencies()) {
      if (!byName.containsKey(dependency.getName())) {
        byName.put(dependency.getName(), new Element(GemRequirement.REQUIREMENT));
      }
      byName.get(dependency.getName()).addContent(dependency.getState());
    }
    final List<GemRequirement> result = new ArrayList<GemRequirement>();
    for (Element state : byName.values()) {
      result.add(GemRequirement.create(state));
    }
    return result;
  }
}
