// Stand-in for the IDE host platform: a run profile that may compile first.
package com.intellij.execution.configurations;

public interface RunProfileWithCompileBeforeLaunchOption extends RunProfile {
}
