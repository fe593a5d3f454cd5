package com.intellij.persistence.database.psi;

import com.intellij.openapi.actionSystem.Presentation;
import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the data source elements of one kind of data sources, and adds, edits and removes them.
 */
public interface DbPsiManager {
  @NotNull
  List<DbDataSourceElement> getDataSources();

  @Nullable
  DbDataSourceElement addDataSource(@Nullable DbDataSourceElement template);

  void editDataSource(DbDataSourceElement element);

  void removeDataSource(DbDataSourceElement element);

  void tuneCreateDataSourceAction(Presentation presentation);
}
