// Stand-in for the IDE host platform: a file or folder; LocalFileSystem gives them over java.io.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.IconLoader;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;
import java.io.IOException;

public abstract class VirtualFile {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];
  public static final String PROP_NAME = "name";

  @NotNull
  public abstract String getName();

  @NotNull
  public abstract String getPath();

  @NotNull
  public abstract String getUrl();

  public abstract boolean isValid();

  public abstract boolean isDirectory();

  @Nullable
  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract long getTimeStamp();

  /**
   * Looks at the disk again, telling VirtualFileManager's listeners of files created or deleted
   * since the children were last listed.
   */
  public abstract void refresh(boolean asynchronous, boolean recursive);

  public boolean exists() {
    return isValid();
  }

  @Nullable
  public VirtualFile findChild(@NotNull String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  @Nullable
  public VirtualFile findFileByRelativePath(@NotNull String relativePath) {
    VirtualFile file = this;
    for (String name : relativePath.split("/")) {
      if (file == null) {
        return null;
      }
      file = name.length() == 0 || name.equals(".") ? file : name.equals("..") ? file.getParent() : file.findChild(name);
    }
    return file;
  }

  @NotNull
  public String getNameWithoutExtension() {
    final int dot = getName().lastIndexOf('.');
    return dot < 0 ? getName() : getName().substring(0, dot);
  }

  @Nullable
  public String getExtension() {
    final int dot = getName().lastIndexOf('.');
    return dot < 0 ? null : getName().substring(dot + 1);
  }

  /**
   * Gives the bare URL here, while the platform's VirtualFile prefixes "VirtualFile: " to the
   * presentable URL.
   */
  public String toString() {
    return getUrl();
  }


  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFile(this);
  }

  public VirtualFileSystem getFileSystem() {
    return LocalFileSystem.getInstance();
  }

  public String getPresentableName() {
    return getName();
  }

  /**
   * A blank placeholder: no file type icons ship.
   */
  public Icon getIcon() {
    FileType type = getFileType();
    return IconLoader.getIcon("/fileTypes/" + (type == null ? "unknown" : type.getName()) + ".png");
  }
}
