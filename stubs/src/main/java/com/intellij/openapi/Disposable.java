// Stand-in for the IDE host platform: something with resources to release.
package com.intellij.openapi;

public interface Disposable {
  void dispose();
}
