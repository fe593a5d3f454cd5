/*
 * Extension point through which Java support lists the libraries holding subclasses of a named
 * class; callers get the first registered helper.
 */
package com.intellij.persistence.database;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.roots.libraries.Library;
import java.util.List;
import org.jetbrains.annotations.Nullable;

/**
 * What a Java module support adds: the libraries that hold subclasses of a class.
 */
public abstract class DbJavaHelper {
  public static final ExtensionPointName<DbJavaHelper> EP_NAME = ExtensionPointName.create("com.intellij.persistence.dbJavaHelper");

  @Nullable
  public static DbJavaHelper getHelper() {
    DbJavaHelper[] helpers = Extensions.getExtensions(EP_NAME);
    // Only the first registered extension is used. Null means none is registered, so callers must
    // check.
    return helpers.length > 0 ? helpers[0] : null;
  }

  public abstract List<Library> getLibrariesWithSubClasses(String className);
}
