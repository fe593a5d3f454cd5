// Stand-in for the IDE host platform: the local file system through java.io; urls are "file://" + path.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFileSystem {
  public static final String PROTOCOL_PREFIX = "file://";
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    return findFileByIoFile(new File(path));
  }

  @Nullable
  public VirtualFile findFileByIoFile(@NotNull File file) {
    return file.exists() ? new LocalFile(file.getAbsoluteFile()) : null;
  }

  private static class LocalFile extends VirtualFile {
    private final File myFile;

    LocalFile(File file) {
      myFile = file;
    }

    @NotNull
    public String getName() {
      return myFile.getName();
    }

    @NotNull
    public String getPath() {
      return myFile.getPath().replace(File.separatorChar, '/');
    }

    @NotNull
    public String getUrl() {
      return PROTOCOL_PREFIX + getPath();
    }

    public boolean isValid() {
      return myFile.exists();
    }

    public boolean isDirectory() {
      return myFile.isDirectory();
    }

    public VirtualFile getParent() {
      final File parent = myFile.getParentFile();
      return parent == null ? null : new LocalFile(parent);
    }

    public VirtualFile[] getChildren() {
      final File[] files = myFile.listFiles();
      final VirtualFile[] children = new VirtualFile[files == null ? 0 : files.length];
      for (int i = 0; i < children.length; i++) {
        children[i] = new LocalFile(files[i]);
      }
      return children;
    }

    public byte[] contentsToByteArray() throws IOException {
      return Files.readAllBytes(myFile.toPath());
    }

    public boolean equals(Object o) {
      return o instanceof LocalFile && myFile.equals(((LocalFile)o).myFile);
    }

    public int hashCode() {
      return myFile.hashCode();
    }
  }
}
