/*
 * Represents a Cucumber step definition written in Ruby. It reports the parameter names of the
 * step's Ruby block as the step's variable names. The constructor hands everything to the base
 * class, and getVariableNames reads the stored PSI element back from it.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby.steps;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.oro.text.regex.Pattern;
import org.jetbrains.plugins.ruby.cucumber.steps.AbstractStepDefinition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyStepDefinition extends AbstractStepDefinition {
  public RubyStepDefinition(String stepText, Pattern stepPattern, PsiElement stepDefElement, Project project) {
    super(stepText, stepPattern, stepDefElement, project);
  }

  @Override
  public List<String> getVariableNames() {
    final PsiElement stepDefElement = getElement();

    // Only a block call can carry block parameters. Any other element, or a block declared without
    // parameters, yields an immutable empty list.
    if (stepDefElement instanceof RBlockCall) {
      final RBlockCall stepDefBlockCall = (RBlockCall)stepDefElement;
      final RBlockVariables blockVariables = stepDefBlockCall.getBlock().getBlockVariables();

      if (blockVariables != null) {
        final List<String> result = new ArrayList<String>();
        final List<RIdentifier> variables = blockVariables.getVariables();

        // Names keep their declaration order and are taken as raw source text, so a block with
        // |user, count| gives ["user", "count"].
        for (RIdentifier variable : variables) {
          result.add(variable.getText());
        }

        return result;
      }
    }

    return Collections.emptyList();
  }
}
