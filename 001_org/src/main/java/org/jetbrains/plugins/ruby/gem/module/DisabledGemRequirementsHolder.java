/*
 * Keeps, for each module name, the gem requirements the user chose not to be warned about, and
 * saves them in the workspace file. isDisabled answers lookups; disableNotInstalledIfNeeded adds
 * the requirements that were offered but not selected; getState and loadState turn the map into a
 * component element, and back, with one module element per name holding its requirement elements.
 * Every access to the map holds the holder's monitor, either through a synchronized method or
 * through the synchronized block on the instance.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.MultiValuesMap;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemRequirement;

/**
 * The gem requirements of each module that the user chose not to be warned about (a project
 * service, saved in the workspace).
 */
@State(name = "DisabledGemRequirements", storages = {@Storage(id = "default", file = "$WORKSPACE_FILE$")})
public class DisabledGemRequirementsHolder implements PersistentStateComponent<Element> {
  @NonNls private static final String MODULE_TAG = "module";
  @NonNls private static final String NAME_ATTRIBUTE = "name";

  // Keys are module names rather than Module objects, so stored entries stay tied to the name a
  // module had when they were saved.
  private final MultiValuesMap<String, GemRequirement> myDisabled = new MultiValuesMap<String, GemRequirement>();

  public static DisabledGemRequirementsHolder getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, DisabledGemRequirementsHolder.class);
  }

  public synchronized boolean isDisabled(@NotNull Module module, @NotNull GemRequirement requirement) {
    final Collection<GemRequirement> disabled = myDisabled.get(module.getName());
    // A module with no entry has nothing disabled.
    return disabled != null && disabled.contains(requirement);
  }

  /**
   * With "stop warnings" chosen, the requirements that were offered and not selected are no longer warned about.
   */
  public static void disableNotInstalledIfNeeded(@NotNull List<GemRequirement> offered, @NotNull Collection<GemRequirement> selected,
                                                 @NotNull Module module, boolean stopWarnings) {
    if (!stopWarnings) {
      return;
    }
    final DisabledGemRequirementsHolder holder = getInstance(module.getProject());
    // Holding the holder's lock makes the check and the put one step; isDisabled takes the same
    // lock again, which Java allows.
    synchronized (holder) {
      for (GemRequirement requirement : offered) {
        // The isDisabled check keeps a requirement from being stored twice; with a, b and c
        // offered and b selected, a and c are added.
        if (!selected.contains(requirement) && !holder.isDisabled(module, requirement)) {
          holder.myDisabled.put(module.getName(), requirement);
        }
      }
    }
  }

  public synchronized Element getState() {
    final Element state = new Element("component");
    for (Map.Entry<String, Collection<GemRequirement>> entry : myDisabled.entrySet()) {
      final Element module = new Element(MODULE_TAG).setAttribute(NAME_ATTRIBUTE, entry.getKey());
      for (GemRequirement requirement : entry.getValue()) {
        module.addContent(requirement.getState());
      }
      state.addContent(module);
    }
    return state;
  }

  public synchronized void loadState(Element state) {
    // Loading replaces what was held instead of merging with it.
    myDisabled.clear();
    for (Object module : state.getChildren(MODULE_TAG)) {
      for (Object requirement : ((Element)module).getChildren(GemRequirement.REQUIREMENT)) {
        // Each requirement element under a module element becomes one entry under that module's
        // name attribute, rebuilt by GemRequirement.create.
        myDisabled.put(((Element)module).getAttributeValue(NAME_ATTRIBUTE), GemRequirement.create((Element)requirement));
      }
    }
  }
}
