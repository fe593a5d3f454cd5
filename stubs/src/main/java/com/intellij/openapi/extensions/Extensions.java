// Stand-in for the IDE host platform: the extensions that every plugin.xml registers on an extension point.
package com.intellij.openapi.extensions;

import host.ApplicationImpl;

public class Extensions {
  private Extensions() {
  }

  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName) {
    return ApplicationImpl.getInstance().getExtensions(extensionPointName.getName());
  }
}
