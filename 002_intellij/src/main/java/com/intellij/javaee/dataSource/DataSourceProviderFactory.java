package com.intellij.javaee.dataSource;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the provider of data sources of a kind other than the local JDBC ones.
 */
public abstract class DataSourceProviderFactory {
  public static final ExtensionPointName<DataSourceProviderFactory> EP_NAME =
    ExtensionPointName.create("com.intellij.persistence.dataSourceProviderFactory");

  @Nullable
  public abstract DataSourceProvider getDataSourceProvider(String sourceClass);
}
