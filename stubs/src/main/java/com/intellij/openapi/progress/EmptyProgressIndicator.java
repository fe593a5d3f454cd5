// Stand-in for the IDE host platform: a progress indicator that shows nothing.
package com.intellij.openapi.progress;

public class EmptyProgressIndicator extends ProgressIndicatorBase {
}
