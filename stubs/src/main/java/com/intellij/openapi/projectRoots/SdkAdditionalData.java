// Stand-in for the IDE host platform: what an SDK type keeps with an SDK.
package com.intellij.openapi.projectRoots;

public interface SdkAdditionalData {
}
