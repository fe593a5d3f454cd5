/*
 * Quick fix that finds the module's Ruby SDK and runs bundler's install command with it. The
 * Runnable passed to the bundle call asks the module's requirements holder to check again for
 * outdated gems. If the module has no Ruby SDK, the fix does nothing.
 */
package org.jetbrains.plugins.ruby.gem.inspection.quickfixes;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Runs "bundle install" for the module's Gemfile, then checks its requirements again.
 */
public class RunBundlerInstallQuickFix implements LocalQuickFix {
  private final Module myModule;

  public RunBundlerInstallQuickFix(@NotNull Module module) {
    myModule = module;
  }

  @NotNull
  public String getName() {
    return RBundle.message("gems.inspection.fix.bundle.install");
  }

  @NotNull
  public String getFamilyName() {
    return getName();
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    final Sdk sdk = RubySdkType.findRubySdkForModule(myModule);
    if (sdk != null) {
      // The recheck sits in the Runnable passed to the bundle call instead of after it, so that it
      // can count what install added.
      GemRunner.bundle(myModule, sdk, "install", new Runnable() {
        public void run() {
          GemRequirementsHolder.getInstance(myModule).checkForOutdated();
        }
      }, null);
    }
  }
}
