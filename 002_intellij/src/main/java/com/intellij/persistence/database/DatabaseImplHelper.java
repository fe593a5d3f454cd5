package com.intellij.persistence.database;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.util.PathsList;

/**
 * What a Java module support adds to a console run configuration: the module's class path.
 */
public abstract class DatabaseImplHelper {
  public static final ExtensionPointName<DatabaseImplHelper> EP_NAME = ExtensionPointName.create("com.intellij.persistence.databaseImplHelper");

  public abstract void collectModuleClasspath(Module module, PathsList classPath);
}
