// Stand-in for the IDE host platform: a virtual file held in memory.
package com.intellij.testFramework;

import java.util.Map;
import java.util.HashMap;
import com.intellij.openapi.util.Key;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;

public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final FileType myFileType;
  private CharSequence myContent;
  private long myModificationStamp;
  private final Map<Key, Object> myUserData = new HashMap<Key, Object>();

  public LightVirtualFile(String name, FileType fileType, CharSequence content, long modificationStamp) {
    myName = name;
    myFileType = fileType;
    myContent = content;
    myModificationStamp = modificationStamp;
  }

  public LightVirtualFile(String name, Language language, CharSequence content) {
    // The language argument is ignored and the file type stays null, unlike the platform's class,
    // which takes the language and its file type from this argument.
    this(name, (FileType)null, content, System.currentTimeMillis());
  }

  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    myContent = content;
    myModificationStamp++;
  }

  public <T> void putUserData(Key<T> key, T value) {
    myUserData.put(key, value);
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
