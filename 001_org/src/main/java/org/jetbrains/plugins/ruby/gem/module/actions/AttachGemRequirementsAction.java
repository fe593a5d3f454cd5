/*
 * Offers the module's missing gems, either through bundler or through a selection dialog. update
 * enables the action only when the module's requirements holder reports outdated gems or
 * unsatisfied requirements. actionPerformed picks the bundler path when there are unsatisfied
 * requirements, the SDK has bundler 0.9 or later, and the module has a bundler file; that path
 * ends after starting bundler. Otherwise the missing requirements are gathered, shown, and the
 * chosen ones are installed or attached in one write action. On every path that gets that far, the
 * holder is asked at the end to check for outdated gems again.
 */
package org.jetbrains.plugins.ruby.gem.module.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.ui.DialogWrapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.attacher.BundlerGemAttacher;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.module.DisabledGemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.ui.GemRequirementsViewer;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * The banner's attach link: what the module's requirements miss is installed with "bundle install" when the SDK has
 * bundler and the module a Gemfile; otherwise the requirements its gems do not satisfy are offered, then attached from
 * the SDK or installed.
 */
public class AttachGemRequirementsAction extends AnAction {
  public void update(AnActionEvent e) {
    final Module module = e.getData(LangDataKeys.MODULE);
    final GemRequirementsHolder holder = module != null ? GemRequirementsHolder.getInstance(module) : null;
    e.getPresentation().setEnabled(holder != null && (holder.hasOutdatedGems() || holder.hasUnsatisfiedRequirements()));
  }

  public void actionPerformed(AnActionEvent e) {
    final Module module = e.getData(LangDataKeys.MODULE);
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    // With no module or no Ruby SDK there is nothing to install into, so the action does nothing.
    if (module == null || sdk == null) {
      return;
    }
    final GemRequirementsHolder holder = GemRequirementsHolder.getInstance(module);
    // The conditions are checked left to right, so the bundler file is looked up only once bundler
    // has been found in the SDK.
    if (holder.hasUnsatisfiedRequirements() && GemSearchUtil.findGem(sdk, GemDependency.create("bundler", ">= 0.9")) != null &&
        BundlerUtil.getBundlerFile(module) != null) {
      // when bundler is done, its gems are attached on the event thread, as at start
      GemRunner.bundle(module, sdk, "install", new Runnable() {
        public void run() {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              // The SDK's gems are refreshed first so that BundlerGemAttacher sees what install
              // added, and the recheck runs last so it counts the attached gems.
              GemManager.getInstance().refresh(sdk);
              new BundlerGemAttacher().attach(module);
              holder.checkForOutdated();
            }
          });
        }
      }, null);
      // The dialog below is not shown when bundler was used.
      return;
    }
    final List<GemRequirement> missing = new ArrayList<GemRequirement>();
    for (GemRequirement requirement : holder.getRequirements()) {
      // A requirement counts as missing when no gem found for the module satisfies it.
      if (GemSearchUtil.findGem(module, requirement) == null) {
        missing.add(requirement);
      }
    }
    final GemRequirementsViewer viewer = new GemRequirementsViewer(module, missing);
    viewer.show();
    // Cancelling leaves the module unchanged and disables no warnings.
    if (viewer.getExitCode() != DialogWrapper.OK_EXIT_CODE) {
      return;
    }
    final Collection<GemRequirement> selected = viewer.getSelectedRequirements();
    final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
    // The module's root model is changed and committed inside one write action, which the platform
    // requires for root changes; failures are collected in errors, keyed by dependency.
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final ModifiableRootModel model = GemModificationUtil.getModuleModifiableModel(module);
        GemManager.getInstance(sdk).installOrAttachGems(module, selected, errors, new HashSet<GemRequirement>(missing), model);
        GemModificationUtil.commitModuleModifiableModel(model);
      }
    });
    // Warnings are stopped only for requirements that were missing and not selected, and only when
    // the viewer's stop-warnings option is on.
    DisabledGemRequirementsHolder.disableNotInstalledIfNeeded(missing, selected, module, viewer.stopWarnings());
    if (!errors.isEmpty()) {
      GemUiUtil.showInstallErrors(module.getProject(), errors);
    }
    holder.checkForOutdated();
  }
}
