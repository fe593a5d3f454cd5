// Stand-in for the IDE host platform: the file type of a file name, from what every file type factory registers (an
// application service).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileTypeManager {
  private final Map<FileNameMatcher, FileType> myTypes = new LinkedHashMap<FileNameMatcher, FileType>();

  public FileTypeManager() {
    final FileTypeConsumer consumer = new FileTypeConsumer() {
      public void consume(@NotNull FileType fileType, @NotNull String extensions) {
        for (final String extension : extensions.split(";")) {
          myTypes.put(new FileNameMatcher() {
            public boolean accept(@NotNull String fileName) {
              return fileName.endsWith("." + extension);
            }
          }, fileType);
        }
      }

      public void consume(@NotNull FileType fileType, FileNameMatcher... matchers) {
        for (FileNameMatcher matcher : matchers) {
          myTypes.put(matcher, fileType);
        }
      }
    };
    for (FileTypeFactory factory : FileTypeFactory.FILE_TYPE_FACTORY_EP.getExtensions()) {
      factory.createFileTypes(consumer);
    }
  }

  public static FileTypeManager getInstance() {
    return ServiceManager.getService(FileTypeManager.class);
  }

  @Nullable
  public FileType getFileTypeByFileName(@NotNull String fileName) {
    for (Map.Entry<FileNameMatcher, FileType> entry : myTypes.entrySet()) {
      if (entry.getKey().accept(fileName)) {
        return entry.getValue();
      }
    }
    // An unmatched name gives null here; the platform's manager returns its unknown file type
    // instead.
    return null;
  }

  @Nullable
  public FileType getFileTypeByFile(@NotNull VirtualFile file) {
    return getFileTypeByFileName(file.getName());
  }
}
