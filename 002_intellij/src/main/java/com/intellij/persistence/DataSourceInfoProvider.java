package com.intellij.persistence;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.persistence.database.DataSourceInfo;
import com.intellij.psi.PsiElement;
import java.util.Collection;
import java.util.Collections;
import org.jetbrains.annotations.Nullable;

/**
 * Finds data sources described in the project's files.
 */
public abstract class DataSourceInfoProvider {
  public static final ExtensionPointName<DataSourceInfoProvider> EP_NAME = ExtensionPointName.create("com.intellij.persistence.dataSourceInfoProvider");

  public abstract Collection<Pair<PsiElement, DataSourceInfo>> getDataSources(Project project);

  /**
   * A found data source with one variant of each field, null where the field was not found.
   */
  public static DataSourceInfo getInfo(final String type, final String name, final String driverClass, final String url, final String userName,
                                       final String password) {
    return new DataSourceInfo() {
      public String getType() {
        return type;
      }

      public String getName() {
        return name;
      }

      public Collection<String> getDriverVariants() {
        return variants(driverClass);
      }

      public Collection<String> getUrlVariants() {
        return variants(url);
      }

      public Collection<String> getUserNameVariants() {
        return variants(userName);
      }

      public Collection<String> getPasswordVariants() {
        return variants(password);
      }
    };
  }

  private static Collection<String> variants(@Nullable String value) {
    return Collections.singletonList(value);
  }

  /**
   * A data source found in a file: its kind, its name and the values found for each field.
   */
  public interface DataSourceInfo {
    String getType();

    @Nullable
    String getName();

    Collection<String> getDriverVariants();

    Collection<String> getUrlVariants();

    Collection<String> getUserNameVariants();

    Collection<String> getPasswordVariants();
  }
}
