package com.intellij.persistence.run;

import com.intellij.openapi.util.TextRange;

/**
 * A script model whose parameters are found by a pattern: by default ${name}; the pattern's first group, if it has one,
 * is the name.
 */
public abstract class ScriptModelBase implements ScriptModel {
  private String myParameterPattern = "\\$\\{([^}]*)\\}";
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

  /**
   * Where the parameter stands in the statement, in the text's offsets.
   */
  public abstract TextRange[] getParameterRanges(int index, String name);
}
