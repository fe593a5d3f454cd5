// Stand-in for the IDE host platform: registers file types; extension point com.intellij.fileTypeFactory.
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.extensions.ExtensionPointName;
import org.jetbrains.annotations.NotNull;

public abstract class FileTypeFactory {
  public static final ExtensionPointName<FileTypeFactory> FILE_TYPE_FACTORY_EP = ExtensionPointName.create("com.intellij.fileTypeFactory");

  public abstract void createFileTypes(@NotNull FileTypeConsumer consumer);
}
