// Stand-in for the IDE host platform: the extensions that every plugin.xml registers on an extension point.
package com.intellij.openapi.extensions;

import com.intellij.openapi.project.Project;
import host.ApplicationImpl;
import host.ProjectImpl;
import org.jetbrains.annotations.Nullable;

public class Extensions {
  private Extensions() {
  }

  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName) {
    return ApplicationImpl.getInstance().getExtensions(extensionPointName.getName());
  }

  /**
   * The extensions of a project: created by the project's container, so they may take the project and its
   * components in their constructors.
   */
  public static <T> T[] getExtensions(ExtensionPointName<T> extensionPointName, @Nullable Project project) {
    return project == null ? getExtensions(extensionPointName) : ((ProjectImpl)project).<T>getExtensions(extensionPointName.getName());
  }
}
