/*
 * Quick fix that attaches one gem of the SDK to a module, together with what it needs. applyFix
 * resolves the gem's dependencies against all the gems the module already has, adds the gem itself
 * to the resolved set, and passes the whole set to GemUtil.addGems. The fix's label shows the
 * gem's name and version.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.GemUtil;

/**
 * Attaches the SDK's gem that satisfies a requirement to the module, with the gems it needs.
 */
public class AttachGemQuickFix implements LocalQuickFix {
  private final Sdk mySdk;
  private final Module myModule;
  private final GemInfo myGem;
  private final GemRequirement myRequirement;

  public AttachGemQuickFix(@NotNull Sdk sdk, @NotNull Module module, @NotNull GemInfo gem, @NotNull GemRequirement requirement) {
    mySdk = sdk;
    myModule = module;
    myGem = gem;
    myRequirement = requirement;
  }

  @NotNull
  public String getName() {
    // The gem is shown as name and version separated by a space, e.g. "rake 0.8.7".
    return RBundle.message("gems.inspection.fix.attach", myGem.getName() + " " + myGem.getVersion());
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("gems.inspection.fix.attach.family");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final Set<GemInfo> gems = new GemRequirementsResolver(mySdk, GemManager.getAllGems(myModule), Collections.singleton(myGem))
      .resolveDependencies();
    // The gem itself is added to the resolved set so that it is attached along with its
    // dependencies.
    gems.add(myGem);
    GemUtil.addGems(myModule, gems);
  }
}
