/*
 * Builds the text of a Ruby step definition for a step: the step text is split at its arguments,
 * the literal parts are regex-escaped, and each argument becomes a capture group plus a numbered
 * block parameter.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.openapi.util.text.StringUtil;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.cucumber.psi.GherkinStep;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes the Ruby step definition that a step lacks: numbers become (\d+), quoted text "([^"]*)", each a block
 * argument, and the body is pending.
 */
public class StepDefinitionsSnippetsFactory {
  /**
   * Matches a double-quoted string or a run of digits; the quoted alternative is tried first at
   * each position.
   */
  @NonNls private static final Pattern ARGUMENT = Pattern.compile("\"[^\"]*\"|\\d+");
  private static final StepDefinitionsSnippetsFactory ourInstance = new StepDefinitionsSnippetsFactory();

  public static StepDefinitionsSnippetsFactory getInstance() {
    return ourInstance;
  }

  @NonNls
  public String makeSnippet(GherkinStep step) {
    final String text = step.getStepName();
    final StringBuilder regexp = new StringBuilder();
    final StringBuilder arguments = new StringBuilder();
    final Matcher matcher = ARGUMENT.matcher(text);
    int from = 0;
    for (int count = 1; matcher.find(); count++) {
      regexp.append(StringUtil.escapeToRegexp(text.substring(from, matcher.start())));
      regexp.append(matcher.group().startsWith("\"") ? "\"([^\"]*)\"" : "(\\d+)");
      // The first argument opens the block parameter list with " |", later ones are joined by ",
      // ", and the closing "|" is added only when at least one argument exists.
      arguments.append(count == 1 ? " |" : ", ").append("arg").append(count);
      from = matcher.end();
    }
    regexp.append(StringUtil.escapeToRegexp(text.substring(from)));
    return step.getKeyword() + " /^" + regexp + "$/ do" + (arguments.length() > 0 ? arguments + "|" : "") + "\n  pending\nend\n";
  }
}
