// Stand-in for the IDE host platform: thrown where a cancelled task checks for it.
package com.intellij.openapi.progress;

public class ProcessCanceledException extends RuntimeException {
}
