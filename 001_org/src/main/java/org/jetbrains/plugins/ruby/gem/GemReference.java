/*
 * A reference from a Ruby call to a gem. The gem name is the text of the call's first argument.
 * The version requirement is rebuilt by interpreting the call's parent and handing this call's
 * arguments to RubyGemDetector. resolve uses that requirement and the call's module to look up a
 * gem and returns the PSI directory of its folder, or null when any step yields nothing.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

/**
 * The gem that a "gem 'name', versions..." call requires; it resolves to the folder of the module's
 * gem that satisfies the requirement.
 */
public class GemReference implements PsiReference {
  private final RCall myCall;

  public GemReference(@NotNull RCall call) {
    myCall = call;
  }

  @NotNull
  public PsiElement getElement() {
    return myCall;
  }

  @Nullable
  private RPsiElement getNameElement() {
    // The first argument is the gem name; a call without arguments has no name element.
    final List<RPsiElement> arguments = myCall.getArguments();
    return arguments.isEmpty() ? null : arguments.get(0);
  }

  @Nullable
  public String getGemName() {
    return RubyPsiUtil.getElementText(getNameElement());
  }

  public boolean hasDynamicSubstitutions() {
    final RPsiElement name = getNameElement();
    // Only a string literal with expression substitutions, such as "#{prefix}-gem", counts as
    // dynamic; any other argument kind gives false.
    return name instanceof RStringLiteral && ((RStringLiteral)name).hasExpressionSubstitutions();
  }

  /**
   * The requirement the call states, as the gem detector reads it; null when it states none.
   */
  @Nullable
  public GemRequirement getRequirement() {
    final Ref<GemRequirement> result = new Ref<GemRequirement>();
    // The parent is interpreted so this call is seen in its context. The callback may fire for
    // other calls too, and only arguments whose call element sits directly under this call set the
    // result; if that happens more than once, the last value wins.
    new RubyPsiInterpreter(true).interpret(myCall.getParent(), new PsiCallable() {
      public void processCall(@NotNull RCallArguments arguments) {
        if (arguments.getCallElement().getParent() == myCall) {
          result.set(RubyGemDetector.buildRequirement(arguments));
        }
      }
    });
    // Null when the callback never matched, or when buildRequirement gave null.
    return result.get();
  }

  @Nullable
  public PsiElement resolve() {
    final Module module = ModuleUtil.findModuleForPsiElement(myCall);
    final GemRequirement requirement = getRequirement();
    // Without a module or a requirement, no lookup is made.
    final GemInfo gem = module != null && requirement != null ? GemSearchUtil.findGem(module, requirement) : null;
    final VirtualFile dir = gem != null ? gem.getFile() : null;
    // module cannot be null here, since gem is null whenever module is.
    return dir != null ? PsiManager.getInstance(module.getProject()).findDirectory(dir) : null;
  }
}
