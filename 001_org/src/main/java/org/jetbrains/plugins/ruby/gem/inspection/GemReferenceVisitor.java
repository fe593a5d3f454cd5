/*
 * Marks gem requirements in Ruby code that no installed, attached gem satisfies, and adds quick
 * fixes that fit the cause. Calls and string literals are checked through the GemReference among
 * their references, and an assignment to RAILS_GEM_VERSION is turned into a rails requirement;
 * both paths end in createWarning. createWarning picks one message by walking a fixed order of
 * checks: bundler file scope, disabled requirements, SDK support, satisfiability, an installed but
 * unattached gem, and finally a missing gem or missing SDK.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.AttachGemQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.InstallGemQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RemoveRequirementQuickFix;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.RunBundlerInstallQuickFix;
import org.jetbrains.plugins.ruby.gem.module.DisabledGemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.utils.BundleUtil;

public class GemReferenceVisitor extends RubyInspectionVisitor {
  public GemReferenceVisitor(ProblemsHolder problemsHolder) {
    super(problemsHolder);
  }

  /**
   * Problems reported through this two-argument form are highlighted as unknown symbols.
   */
  @Override
  protected void registerProblem(PsiElement where, String message) {
    super.registerProblem(where, message, ProblemHighlightType.LIKE_UNKNOWN_SYMBOL);
  }

  @Override
  public void visitRCall(final RCall call) {
    inspectElement(this, call, false);
  }

  /**
   * Strings with expression substitutions pass ignoreUnresolved as true, which makes
   * inspectElement report nothing for them.
   */
  @Override
  public void visitRDStringLiteral(final RStringLiteral literal) {
    inspectElement(this, literal, literal.hasExpressionSubstitutions());
  }

  @Override
  public void visitRConstant(RConstant constant) {
    // Checks for cancellation so a long inspection pass can be stopped between elements.
    ProgressManager.checkCanceled();
    if (!"RAILS_GEM_VERSION".equals(constant.getText())) {
      return;
    }
    final RAssignmentExpression expression = RAssignmentExpressionNavigator.getAssignmentByLeftPart(constant);
    if (expression == null) {
      return;
    }

    final RPsiElement rightPart = expression.getValue();

    // A version is read only from a string literal; for RAILS_GEM_VERSION = '2.3.5' removeQuoting
    // yields 2.3.5, while any other right side leaves it null and no dependency is built.
    String version = null;
    if (rightPart instanceof RStringLiteral) {
      version = TextUtil.removeQuoting(rightPart.getText());
    }

    final GemDependency gemDependency = version != null ? GemDependency.create("rails", version) : null;
    final GemRequirement requirement = GemRequirement.asRequirement(gemDependency);
    // A null requirement, as when no version was found, ends the check.
    if (requirement == null) {
      return;
    }
    final Module module = ModuleUtil.findModuleForPsiElement(constant);
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) {
      return;
    }
    // Any gem returned for the module that meets the requirement suppresses the warning.
    final GemInfo gem = GemSearchUtil.findGem(GemManager.getAllGems(module), requirement);
    if (gem != null) {
      return;
    }

    createWarning(this, expression, "rails", requirement);
  }

  /**
   * Reports the element's gem reference only when its text has no dynamic parts, it fails to
   * resolve and it carries a requirement; resolving to any element means nothing is reported.
   */
  public static void inspectElement(final RubyInspectionVisitor visitor, final PsiElement element, final boolean ignoreUnresolved) {
    final GemReference gemReference = findGemReference(element);
    if (gemReference == null || ignoreUnresolved || gemReference.hasDynamicSubstitutions()) {
      return;
    }
    final PsiElement gem = gemReference.resolve();
    if (gem != null) return;
    if (gemReference.getRequirement() == null) return;

    createWarning(visitor, element, gemReference.getGemName(), gemReference.getRequirement());

  }

  /**
   * Reports at most one problem per call; each early return below stops all later checks.
   */
  protected static void createWarning(final RubyInspectionVisitor visitor,
                                      final PsiElement element,
                                      final String gemName,
                                      final GemRequirement requirement) {
    final Module module = ModuleUtil.findModuleForPsiElement(element);
    final RFile bundlerFile = module != null ? BundlerUtil.getBundlerFile(module) : null;
    // When the module has a bundler file, only elements in that file are reported, and elements in
    // other files stay silent.
    if (bundlerFile != null && element.getContainingFile() != bundlerFile) {
      return;
    }
    final Sdk sdk = module != null ? RubySdkType.findRubySdkForModule(module) : null;
    // Requirements marked disabled in DisabledGemRequirementsHolder for this module are skipped
    // before any SDK check.
    if (module != null && DisabledGemRequirementsHolder.getInstance(module.getProject()).isDisabled(module, requirement)) {
      return;
    }

    if (sdk != null && !RubyGemDetector.isGemSupportedBySdk(requirement.getName(), requirement, sdk)) {
      // A gem the SDK cannot support is flagged only outside Ruby modifier statements (a statement
      // with a trailing if or unless) and when the requirement names no platforms; in every case
      // no other message follows.
      if (!(element.getParent() instanceof RModifierStatement) && requirement.getPlatforms() == null) {
        visitor.registerProblem(element, StringUtil.capitalize(RBundle.message("gems.inspection.gem.not.supported.by.sdk", gemName,
                                                                               sdk.getName())), new LocalQuickFix[0]);
      }
      return;
    }
    // An unsatisfiable requirement can only be removed, so it gets just the remove fix.
    if (!requirement.canBeSatisfied()) {
      final String message = RBundle.message("gems.inspection.requirement.not.satisfiable", gemName);
      visitor.registerProblem(element, StringUtil.capitalize(message), new RemoveRequirementQuickFix());
    } else {
      // A match among all gems installed for the SDK means the gem exists but is not attached to
      // the module; the attach fix receives the SDK, module and found gem.
      final GemInfo gemInfo = GemSearchUtil.findGem(GemManager.getInstance().getAllGems(sdk), requirement);
      if (gemInfo != null) {
        final String key;
        assert module != null;
        assert sdk != null;
        // Only the message key differs depending on BundleUtil.isInRubyMine().
        if (BundleUtil.isInRubyMine()) {
          key = "gems.inspection.gem.not.attached.ide";
        } else {
          key = "gems.inspection.gem.not.attached";
        }
        final String message = RBundle.message(key, gemName);
        visitor.registerProblem(element, StringUtil.capitalize(message), new AttachGemQuickFix(sdk, module, gemInfo, requirement));
      } else {
        final String message;
        if (sdk != null) {
          // Distinguishes a gem absent by name from one present only in versions that miss the
          // requirement.
          if (GemSearchUtil.findGem(sdk, gemName) == null) {
            message = RBundle.message("gems.inspection.gem.not.available", gemName, sdk.getName());
          } else {
            message = RBundle.message("gems.inspection.gem.with.requirements.not.available", gemName, sdk.getName());
          }
          // The bundler install fix is offered whenever a bundler file exists; reaching here with
          // one means the element lies in that file.
          final List<LocalQuickFix> quickFixes = new ArrayList<LocalQuickFix>();
          if (bundlerFile != null) {
            quickFixes.add(new RunBundlerInstallQuickFix(module));
          }
          boolean hasPathOrGitDependencies = false;
          // Bitwise | evaluates both checks, and the |= keeps any true result, so one git source
          // among three dependencies is enough to withhold the install fix.
          for (GemDependency dependency : requirement.getDependencies()) {
            hasPathOrGitDependencies |= dependency.isGit()|dependency.isFromPath();
          }
          if (!hasPathOrGitDependencies) {
            quickFixes.add(new InstallGemQuickFix(sdk, module, requirement));
          }
          // With no bundler file and a git or path dependency, no fix applies, and a separate
          // message replaces the missing-gem one.
          if (!quickFixes.isEmpty()) {
            visitor.registerProblem(element, StringUtil.capitalize(message), quickFixes.toArray(new LocalQuickFix[quickFixes.size()]));
          } else {
            visitor.registerProblem(element,
                                    StringUtil.capitalize(RBundle.message("gems.inspection.git.dependency.not.allowed")),
                                    new LocalQuickFix[0]);
          }
        } else {
          // Without an SDK only a no-SDK message is shown, with no fixes.
          visitor.registerProblem(element, StringUtil.capitalize(RBundle.message("gems.inspection.gem.no.sdk", gemName)),
                                  new LocalQuickFix[0]);
        }
      }
    }
  }


  /**
   * Returns the first GemReference among the element's references, or null when there is none.
   */
  @Nullable
  private static GemReference findGemReference(PsiElement element) {
    ProgressManager.checkCanceled();
    for (PsiReference reference : element.getReferences()) {
      if (reference instanceof GemReference) {
        return (GemReference)reference;
      }
    }
    return null;
  }

}
