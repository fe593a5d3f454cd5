// Stand-in for the IDE host platform: how far a file is highlighted.
package com.intellij.codeInsight.daemon.impl.analysis;

public enum FileHighlighingSetting {
  SKIP_HIGHLIGHTING
}
