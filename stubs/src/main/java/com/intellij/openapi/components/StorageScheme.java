// Stand-in for the IDE host platform: how a project keeps its files.
package com.intellij.openapi.components;

public enum StorageScheme {
  DEFAULT, DIRECTORY_BASED
}
