// Stand-in for the IDE host platform: a virtual file held in memory.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private final CharSequence myContent;
  private final long myModificationStamp;

  public LightVirtualFile(String name, FileType fileType, CharSequence content, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myContent = content;
    myModificationStamp = modificationStamp;
  }

  public CharSequence getContent() {
    return myContent;
  }

  public FileType getFileType() {
    return myFileType;
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public String getPath() {
    return "/" + myName;
  }

  @NotNull
  public String getUrl() {
    return "mock://" + getPath();
  }

  public boolean isValid() {
    return true;
  }

  public boolean isDirectory() {
    return false;
  }

  public VirtualFile getParent() {
    return null;
  }

  public VirtualFile[] getChildren() {
    return new VirtualFile[0];
  }

  public byte[] contentsToByteArray() {
    return myContent.toString().getBytes();
  }

  public long getTimeStamp() {
    return myModificationStamp;
  }

  public void refresh(boolean asynchronous, boolean recursive) {
  }
}
