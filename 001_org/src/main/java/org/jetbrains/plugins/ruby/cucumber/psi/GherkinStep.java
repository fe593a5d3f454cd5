package org.jetbrains.plugins.ruby.cucumber.psi;

/**
 * A step of a feature: its keyword and its text, e.g. "Given" and "I have 5 cukes".
 */
public class GherkinStep {
  private final String myKeyword;
  private final String myStepName;

  public GherkinStep(String keyword, String stepName) {
    myKeyword = keyword;
    myStepName = stepName;
  }

  public String getKeyword() {
    return myKeyword;
  }

  public String getStepName() {
    return myStepName;
  }
}
