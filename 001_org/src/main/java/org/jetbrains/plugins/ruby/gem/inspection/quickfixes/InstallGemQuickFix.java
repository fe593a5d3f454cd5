/*
 * Quick fix that hands its single requirement to GemInstallUtil, which installs a matching gem
 * into the SDK and attaches it to the module in the background. The fix's label shows the
 * requirement's description. Each run passes a new, empty map to collect install errors, so errors
 * from one run do not mix with another's.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemRequirement;

/**
 * Installs a gem that satisfies a requirement into the SDK and attaches it to the module; errors are shown.
 */
public class InstallGemQuickFix implements LocalQuickFix {
  private final Sdk mySdk;
  private final Module myModule;
  private final GemRequirement myRequirement;

  public InstallGemQuickFix(@NotNull Sdk sdk, @NotNull Module module, @NotNull GemRequirement requirement) {
    mySdk = sdk;
    myModule = module;
    myRequirement = requirement;
  }

  @NotNull
  public String getName() {
    return RBundle.message("gems.inspection.fix.install", myRequirement.getDescription());
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("gems.inspection.fix.install.family");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    GemInstallUtil.installAndAddGemsInBackground(mySdk, myModule, Collections.singleton(myRequirement), true, false,
                                                 new HashMap<GemDependency, String>());
  }
}
