// Stand-in for the IDE host platform: marks an action that works while indexes are built (this host builds none).
package com.intellij.openapi.project;

public interface DumbAware {
}
