// Stand-in for the IDE host platform: the local file system through java.io; urls are "file://" + path. It remembers the
// children it listed, so that refresh() can tell what was created or deleted since.
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL_PREFIX = "file://";
  private static final LocalFileSystem ourInstance = new LocalFileSystem();

  private final Map<File, Set<String>> myListedChildren = new HashMap<File, Set<String>>();
  private final Map<File, LocalFile> myFiles = new HashMap<File, LocalFile>();
  private final Map<File, String> myReadStamps = new HashMap<File, String>();

  public interface WatchRequest {
    @NotNull
    String getRootPath();
  }

  @NotNull
  public String getProtocol() {
    return "file";
  }

  public static LocalFileSystem getInstance() {
    return ourInstance;
  }

  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    return findFileByIoFile(new File(path));
  }

  @Nullable
  public VirtualFile refreshAndFindFileByPath(@NotNull String path) {
    final VirtualFile parent = findFileByIoFile(new File(path).getAbsoluteFile().getParentFile());
    if (parent != null) {
      parent.refresh(false, false);
    }
    return findFileByPath(path);
  }

  @Nullable
  public VirtualFile findFileByIoFile(@NotNull File file) {
    return file.exists() ? file(file.getAbsoluteFile()) : null;
  }

  /**
   * Nothing watches the disk here: changes are found by refresh().
   */
  public WatchRequest addRootToWatch(@NotNull final String rootPath, boolean recursive) {
    return new WatchRequest() {
      @NotNull
      public String getRootPath() {
        return rootPath;
      }
    };
  }

  public void removeWatchedRoot(@NotNull WatchRequest request) {
  }

  private synchronized void refresh(File dir, boolean recursive) {
    checkContents(dir);
    final Set<String> listed = myListedChildren.get(dir);
    if (listed == null || !dir.isDirectory()) {
      return;
    }
    final Set<String> current = new HashSet<String>(Arrays.asList(dir.list()));
    final VirtualFile parent = file(dir);
    for (String name : current) {
      if (!listed.contains(name)) {
        VirtualFileManager.getInstance().fireFileCreated(new VirtualFileEvent(this, file(new File(dir, name)), name, parent));
      }
    }
    for (String name : new ArrayList<String>(listed)) {
      if (!current.contains(name)) {
        myListedChildren.remove(new File(dir, name));
        VirtualFileManager.getInstance().fireFileDeleted(new VirtualFileEvent(this, file(new File(dir, name)), name, parent));
      }
    }
    for (String name : current) {
      checkContents(new File(dir, name));
    }
    myListedChildren.put(dir, current);
    if (recursive) {
      for (String name : current) {
        refresh(new File(dir, name), true);
      }
    }
  }

  // one file object per path: the plug-in compares files with ==
  private static LocalFile file(File file) {
    synchronized (ourInstance.myFiles) {
      LocalFile result = ourInstance.myFiles.get(file);
      if (result == null) {
        result = new LocalFile(file);
        ourInstance.myFiles.put(file, result);
      }
      return result;
    }
  }

  // the stamp of a file's contents when it was read, so that refresh() can tell that they changed since
  private static String stamp(File file) {
    return file.lastModified() + ":" + file.length();
  }

  private void checkContents(File file) {
    final String stamp = myReadStamps.get(file);
    if (stamp != null && !stamp.equals(stamp(file))) {
      myReadStamps.remove(file);
      VirtualFileManager.getInstance().fireContentsChanged(new VirtualFileEvent(this, file(file), file.getName(), file(file.getParentFile())));
    }
  }

  private synchronized void read(File file) {
    myReadStamps.put(file, stamp(file));
  }

  private synchronized void listed(File dir, String[] names) {
    myListedChildren.put(dir, new HashSet<String>(Arrays.asList(names)));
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
      return parent == null ? null : file(parent);
    }

    public VirtualFile[] getChildren() {
      final String[] names = myFile.list();
      if (names == null) {
        return new VirtualFile[0];
      }
      Arrays.sort(names);
      ourInstance.listed(myFile, names);
      final VirtualFile[] children = new VirtualFile[names.length];
      for (int i = 0; i < children.length; i++) {
        children[i] = file(new File(myFile, names[i]));
      }
      return children;
    }

    public byte[] contentsToByteArray() throws IOException {
      ourInstance.read(myFile);
      return Files.readAllBytes(myFile.toPath());
    }

    public long getTimeStamp() {
      return myFile.lastModified();
    }

    /**
     * The asynchronous flag is ignored: the refresh and its events run at once on the calling
     * thread, while the platform may run an asynchronous refresh in the background.
     */
    public void refresh(boolean asynchronous, boolean recursive) {
      ourInstance.refresh(myFile, recursive);
    }

    public boolean equals(Object o) {
      return o instanceof LocalFile && myFile.equals(((LocalFile)o).myFile);
    }

    public int hashCode() {
      return myFile.hashCode();
    }
  }
}
