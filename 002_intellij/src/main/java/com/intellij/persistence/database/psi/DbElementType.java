/*
 * Element types form a fixed tree of parents: catalog, then schema, then table, which has columns,
 * indexes and constraints. CATALOG is the root and has no parent type.
 */
package com.intellij.persistence.database.psi;

import org.jetbrains.annotations.Nullable;

/**
 * The kind of a database element, with the kind of its parent.
 */
public class DbElementType {
  public static final DbElementType CATALOG = new DbElementType("catalog", null);
  public static final DbElementType SCHEMA = new DbElementType("schema", CATALOG);
  public static final DbElementType TABLE = new DbElementType("table", SCHEMA);
  public static final DbElementType COLUMN = new DbElementType("column", TABLE);
  /**
   * INDEX and CONSTRAINT sit beside COLUMN under TABLE.
   */
  public static final DbElementType INDEX = new DbElementType("index", TABLE);
  public static final DbElementType CONSTRAINT = new DbElementType("constraint", TABLE);

  private final String myName;
  private final DbElementType myParentType;

  /**
   * Since equals is not overridden, two types are equal only when they are the same object, so
   * compare against the constants.
   */
  public DbElementType(String name, @Nullable DbElementType parentType) {
    myName = name;
    myParentType = parentType;
  }

  public String getName() {
    return myName;
  }

  @Nullable
  public DbElementType getParentType() {
    return myParentType;
  }

  public String toString() {
    return myName;
  }
}
