package com.intellij.persistence.run;

/**
 * A script model whose parameters are found by a pattern.
 */
public abstract class ScriptModelBase implements ScriptModel {
  private String myParameterPattern;
  private boolean myParameterPatternEnabled = true;

  public String getParameterPattern() {
    return myParameterPattern;
  }

  public void setParameterPattern(String parameterPattern) {
    myParameterPattern = parameterPattern;
  }

  public boolean isParameterPatternEnabled() {
    return myParameterPatternEnabled;
  }

  public void setParameterPatternEnabled(boolean parameterPatternEnabled) {
    myParameterPatternEnabled = parameterPatternEnabled;
  }
}
