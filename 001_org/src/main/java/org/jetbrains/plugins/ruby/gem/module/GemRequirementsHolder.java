/*
 * Keeps a module's gem requirements in two mirrored multi-maps: one maps each requirement to the
 * project-relative paths of the files that declared it, the other maps each path to its
 * requirements. A null path is used for requirements added by hand and also when a file's path
 * cannot be resolved. Callers replace one file's requirements through updateRequirements or
 * removeRequirements. checkForOutdated then matches the enabled requirements against the gems of
 * the module's Ruby SDK and records which ones no gem satisfies. When that result changes, the
 * module's OutdatedGemsRequirementsNotifier refreshes the open editors. Gem set changes reported
 * by the GemManager trigger the same check, and the maps are saved to the module file as versioned
 * XML.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.google.common.collect.Sets;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

@State(name = GemRequirementsHolder.COMPONENT_NAME, storages = {@Storage(id = "default", file = "$MODULE_FILE$") })
public class GemRequirementsHolder implements PersistentStateComponent<Element>, GemManager.GemSetListener, Disposable {
  // Written only when at least one requirement exists; loadState ignores any element whose version
  // differs, so an empty or older saved state leaves the maps untouched.
  private static final String FORMAT_VERSION = "3";
  static final String COMPONENT_NAME = "GemRequirementsHolder";
  private static final GemRequirement[] EMPTY_REQUIREMENTS = new GemRequirement[0];
  static final String REQUIREMENTS = "requirements";
  private static final String REQUIREMENT_TAG = "requirement";
  private static final String SOURCE_TAG = "source";
  private static final String MANUAL_ATTRIBUTE = "manual";
  private static final String FROM_ATTRIBUTE = "from";
  private static final String VERSION_ATTRIBUTE = "version";

  private final Module module;
  private final GemManager gemManager;

  // Both maps must always hold the same pairs: addRequirement, removeRequirement and clear are the
  // only code that changes them, and each updates both together.
  private MultiValuesMap<GemRequirement, String> sourcesByRequirement = new MultiValuesMap<GemRequirement, String>();
  private MultiValuesMap<String, GemRequirement> requirementsBySource = new MultiValuesMap<String, GemRequirement>();
  // Result of the latest checkForOutdated; outdatedRequirements is swapped for a freshly built set
  // rather than changed in place, so a set returned by getOutdatedRequirements is not altered
  // afterwards.
  private volatile boolean outdatedGems;
  private volatile boolean unsatisfied;
  private volatile Set<String> outdatedRequirements = Collections.emptySet();
  // Set only by a loadState call whose format version matched.
  private boolean initialized;


  public GemRequirementsHolder(Module module, GemManager gemManager) {
    this.module = module;
    this.gemManager = gemManager;
    // Registering with Disposer ties this holder's lifetime to the module, and dispose then
    // removes the listener added here.
    gemManager.addListener(this);
    Disposer.register(module, this);
  }

  public static GemRequirementsHolder getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsHolder.class);
  }

  public GemRequirement[] getRequirements() {
    return getRequirements(false);
  }

  // Requirements disabled for this module in the project's DisabledGemRequirementsHolder are
  // dropped unless includeDisabled is true; the result has no duplicates and no defined order.
  public GemRequirement[] getRequirements(boolean includeDisabled) {
    Set<GemRequirement> rawRequirements = sourcesByRequirement.keySet();
    GemRequirement[] requirements = rawRequirements.toArray(new GemRequirement[rawRequirements.size()]);
    Set<GemRequirement> result = new HashSet<GemRequirement>();
    for (final GemRequirement requirement : requirements) {
      if (includeDisabled || !DisabledGemRequirementsHolder.getInstance(module.getProject()).isDisabled(module, requirement)) {
        result.add(requirement);
      }
    }
    return result.toArray(new GemRequirement[result.size()]);
  }

  @Nullable
  public String getFirstSource(GemRequirement requirement) {
    return sourcesByRequirement.getFirst(requirement);
  }

  public GemRequirement[] getManualRequirements() {
    // The null key holds the requirements that have no source file.
    final Collection<GemRequirement> requirements = requirementsBySource.get(null);
    return requirements != null ? requirements.toArray(new GemRequirement[requirements.size()]) : EMPTY_REQUIREMENTS;
  }

  private void addRequirements(@NotNull Collection<GemRequirement> requirements, @Nullable PsiFile source) {
    final String sourcePath = relativeSourcePath(source);
    for (GemRequirement requirement : requirements) {
      addRequirement(requirement, sourcePath);
    }
  }

  // Removing the old entries of the same source path first means a file's requirements are
  // replaced rather than merged; removal is told not to check, so the outdated check runs at most
  // once, after the new entries are added.
  public void updateRequirements(@NotNull Collection<GemRequirement> requirements,
                                 @Nullable PsiFile source,
                                 @Nullable ModifiableRootModel model, boolean checkForOutdated) {
    removeRequirements(source, false, model);
    addRequirements(requirements, source);
    if (checkForOutdated) {
      checkForOutdated(model);
    }
  }

  public GemRequirement[] getRequirements(@Nullable PsiFile source) {
    final String sourcePath = relativeSourcePath(source);
    final Collection<GemRequirement> requirements = requirementsBySource.get(sourcePath);
    return requirements != null ? requirements.toArray(new GemRequirement[requirements.size()]) : EMPTY_REQUIREMENTS;
  }

  // The requirements are copied to an array before removal because removeRequirement changes the
  // collection that requirementsBySource returns.
  public GemRequirement[] removeRequirements(@Nullable PsiFile source, boolean checkForOutdated, @Nullable ModifiableRootModel model) {
    try {
      final String sourcePath = relativeSourcePath(source);
      final Collection<GemRequirement> requirements = requirementsBySource.get(sourcePath);
      if (requirements != null) {
        final GemRequirement[] result = requirements.toArray(new GemRequirement[requirements.size()]);
        for (GemRequirement requirement : result) {
          removeRequirement(requirement, sourcePath);
        }
        return result;
      }
      else {
        return EMPTY_REQUIREMENTS;
      }
    }
    finally {
      if (checkForOutdated) {
        checkForOutdated(model);
      }
    }
  }

  public void checkForOutdated() {
    checkForOutdated(null);
  }

  public void checkForOutdated(@Nullable ModifiableRootModel model) {
    if (module.isDisposed()) return;

    // The old flags are kept before outdatedGems is reset, so notifyIfChanged can compare old and
    // new results.
    final boolean outdated = outdatedGems;
    final boolean nonAvailable = unsatisfied;
    outdatedGems = false;
    final Set<String> newOutdated = new TreeSet<String>();

    final GemRequirement[] requirements = getRequirements();

    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    // With a ModifiableRootModel the gem list comes from that model's uncommitted state instead of
    // the module's current roots.
    final List<GemInfo> fullGems = GemSearchUtil.getFullGems(sdk, model == null ? GemManager.getAllGems(module) : GemManager.getAllGems(model));

    for (GemRequirement requirement : requirements) {
      // A requirement with no matching gem in the full gem list counts as outdated, and its
      // description is collected for the editor banner.
      if (GemSearchUtil.findGem(fullGems, requirement) == null) {
        newOutdated.add(requirement.getDescription());
        outdatedGems = true;
      }
    }
    // findUnsatisfied also adds the first unmatched description to newOutdated; because it is a
    // TreeSet, a description already collected above is not duplicated.
    unsatisfied = findUnsatisfied(gemManager.getAllGems(sdk), newOutdated);

    final Set<String> previous = outdatedRequirements;
    outdatedRequirements = newOutdated;
    notifyIfChanged(outdated, nonAvailable, previous, newOutdated);
  }

  private void notifyIfChanged(boolean outdated, boolean nonAvailable, Set<String> previous, Set<String> newOutdated) {
    // The symmetric difference catches a change in which requirements are outdated even when both
    // flags stay the same, for example {a} becoming {b}.
    if (outdatedGems != outdated || unsatisfied != nonAvailable || !Sets.symmetricDifference(previous, newOutdated).isEmpty()) {
      OutdatedGemsRequirementsNotifier.getInstance(module).updateEditors();
    }
  }

  public Element getState() {
    final Set<Map.Entry<GemRequirement,Collection<String>>> entries = sourcesByRequirement.entrySet();
    Element result = new Element(REQUIREMENTS);
    if (entries.size() > 0) {
      result.setAttribute(VERSION_ATTRIBUTE, FORMAT_VERSION);
    }
    List<Pair<GemRequirement, Collection<String>>> sorted = new ArrayList<Pair<GemRequirement, Collection<String>>>();
    for (Map.Entry<GemRequirement, Collection<String>> entry : entries) {
      sorted.add(Pair.create(entry.getKey(), entry.getValue()));
    }
    // Requirements are sorted by their own ordering, and below their sources are sorted with null
    // first, so the same content always serialises to the same XML.
    Collections.sort(sorted, new Comparator<Pair<GemRequirement, Collection<String>>>() {
      public int compare(Pair<GemRequirement, Collection<String>> p1, Pair<GemRequirement, Collection<String>> p2) {
        return p1.first.compareTo(p2.first);
      }
    });
    for (Pair<GemRequirement, Collection<String>> entry : sorted) {
      final Element item = new Element(REQUIREMENT_TAG);
      item.addContent(entry.first.getState());
      List<String> sortedSources = new ArrayList<String>(entry.second);
      Collections.sort(sortedSources, new Comparator<String>() {
        public int compare(String s1, String s2) {
          if (s1 == null) return -1;
          if (s2 == null) return 1;
          return s1.compareTo(s2);
        }
      });
      for (String sourcePath : sortedSources) {
        final Element element = new Element(SOURCE_TAG);
        if (sourcePath == null) {
          // A null source path is written as manual="true"; loadState finds no from attribute on
          // such an element, gets null, and so restores it under the manual key.
          element.setAttribute(MANUAL_ATTRIBUTE, "true");
        }
        else {
          element.setAttribute(FROM_ATTRIBUTE, sourcePath);
        }
        item.addContent(element);
      }
      result.addContent(item);
    }
    return result;
  }

  public void loadState(Element state) {
    if (!FORMAT_VERSION.equals(state.getAttributeValue(VERSION_ATTRIBUTE))) return;
    // The maps are cleared only after the version check passes, so a rejected state keeps what was
    // already held.
    clear();
    final List content = state.getContent(new ElementFilter());
    for (Object o : content) {
      final Element element = (Element)o;
      if (Comparing.strEqual(element.getName(), REQUIREMENT_TAG)) {
        // Reads the nested element that getState wrote from the requirement's own state;
        // addRequirement skips a null requirement if creation fails.
        final GemRequirement requirement = GemRequirement.create(element.getChild(REQUIREMENT_TAG));
        final List children = element.getChildren(SOURCE_TAG);
        for (Object child : children) {
          addRequirement(requirement, ((Element)child).getAttributeValue(FROM_ATTRIBUTE));
        }
      }
    }

    initialized = true;
  }

  void clear() {
    sourcesByRequirement.clear();
    requirementsBySource.clear();
  }

  private void addRequirement(GemRequirement requirement, String source) {
    if (requirement == null) return;
    sourcesByRequirement.put(requirement, source);
    requirementsBySource.put(source, requirement);
  }

  private void removeRequirement(GemRequirement requirement, String source) {
    if (requirement == null) return;
    sourcesByRequirement.remove(requirement, source);
    requirementsBySource.remove(source, requirement);
  }

  @Nullable
  private String relativeSourcePath(@Nullable PsiFileSystemItem source) {
    if (source == null) return null;
    final Project project = module.getProject();
    final VirtualFile sourceFile = source.getVirtualFile();
    final VirtualFile baseDir = project.getBaseDir();
    if (baseDir != null && sourceFile != null) {
      return VfsUtil.getRelativePath(sourceFile, baseDir, '/');
    }
    return null;
  }

  public boolean hasOutdatedGems() {
    return outdatedGems;
  }

  public boolean isInitialized() {
    return initialized;
  }

  // Computed fresh on every call: the SDK's gems are merged with the module's gems that are not
  // light-weight, unlike checkForOutdated, which reads the SDK gems alone.
  public boolean hasUnsatisfiedRequirements() {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final Set<GemInfo> current = GemManager.getAllGems(module);
    final Set<GemInfo> loaded = new HashSet(gemManager.getAllGems(sdk));
    for (GemInfo info : current) {
      if (!info.isLightWeight()) {
        loaded.add(info);
      }
    }
    return findUnsatisfied(loaded, null);
  }

  // Stops at the first requirement with no matching gem; when messages is given, only that one
  // description is added to it.
  private boolean findUnsatisfied(Collection<GemInfo> gems, Set<String> messages) {
    for (GemRequirement requirement : getRequirements()) {
      final GemInfo gemInfo = GemSearchUtil.findGem(gems, requirement);
      if (gemInfo == null) {
        if (messages != null) {
          messages.add(requirement.getDescription());
          return true;
        }
        else {
          return true;
        }
      }
    }
    return false;
  }

  // Appending '/' keeps a directory "lib" from matching "library/Gemfile"; the keys are copied to
  // an array because removal changes the key set.
  public void removeRequirementsFromDirectory(@Nullable PsiDirectory dir) {
    final String path = relativeSourcePath(dir);
    if (path == null) return;
    final String prefix = path + '/';
    for (String source : ArrayUtil.toStringArray(requirementsBySource.keySet())) {
      if (source != null && source.startsWith(prefix)) {
        final Collection<GemRequirement> requirements = requirementsBySource.get(source);
        if (requirements != null) {
          final GemRequirement[] removed = requirements.toArray(new GemRequirement[requirements.size()]);
          for (GemRequirement requirement : removed) {
            removeRequirement(requirement, source);
          }
        }
      }
    }
    checkForOutdated();
  }

  public Set<String> getOutdatedRequirements() {
    return outdatedRequirements;
  }

  public void gemSetChanged(@Nullable Sdk gemSdk) {
    // A null SDK counts as a change to every SDK; the editors are refreshed even when the check
    // itself found no change.
    if (gemSdk == null || gemSdk == RubySdkType.findRubySdkForModule(module)) {
      checkForOutdated();
      OutdatedGemsRequirementsNotifier.getInstance(module).updateEditors();
    }
  }

  @Override
  public void dispose() {
    gemManager.removeListener(this);
  }
}
