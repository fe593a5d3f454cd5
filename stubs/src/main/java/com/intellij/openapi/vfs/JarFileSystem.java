// Stand-in for the IDE host platform: the file system inside jar files: a read-only tree of a jar's entries, made once per jar.
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.text.StringUtil;
import java.util.HashMap;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JarFileSystem extends VirtualFileSystem {
  public static final String PROTOCOL = "jar";
  public static final String JAR_SEPARATOR = "!/";
  private static final JarFileSystem ourInstance = new JarFileSystem();

  /**
   * Each jar is read into this map once and never dropped, so later changes to the jar on disk
   * never show here; JarEntryFile.refresh is empty, unlike the platform's jar file system, which
   * picks up a changed jar on refresh.
   */
  private final Map<String, JarEntryFile> myRoots = new HashMap<String, JarEntryFile>();

  public static JarFileSystem getInstance() {
    return ourInstance;
  }

  @NotNull
  public String getProtocol() {
    return PROTOCOL;
  }

  /**
   * The file at "path/of/file.jar!/entry/path", or null.
   */
  @Nullable
  public VirtualFile findFileByPath(@NotNull String path) {
    int separator = path.indexOf(JAR_SEPARATOR);
    if (separator < 0) return null;
    VirtualFile jar = LocalFileSystem.getInstance().findFileByPath(path.substring(0, separator));
    VirtualFile root = jar == null ? null : getJarRootForLocalFile(jar);
    return root == null ? null : root.findFileByRelativePath(path.substring(separator + JAR_SEPARATOR.length()));
  }

  /**
   * The root of the jar's entries, or null when the file is no zip.
   */
  @Nullable
  public synchronized VirtualFile getJarRootForLocalFile(VirtualFile file) {
    JarEntryFile root = myRoots.get(file.getPath());
    if (root == null) {
      try {
        ZipFile zip = new ZipFile(file.getPath());
        try {
          root = new JarEntryFile(file.getPath(), "", null, true);
          for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = entries.nextElement();
            root.add(entry.getName(), entry.isDirectory(), entry.getTime());
          }
        }
        finally {
          zip.close();
        }
      }
      catch (IOException e) {
        return null;
      }
      myRoots.put(file.getPath(), root);
    }
    return root;
  }

  private static class JarEntryFile extends VirtualFile {
    private final String myJarPath;
    private final String myEntryPath;
    private final JarEntryFile myParent;
    private final boolean myDirectory;
    private final Map<String, JarEntryFile> myChildren = new LinkedHashMap<String, JarEntryFile>();
    private long myTimeStamp;

    JarEntryFile(String jarPath, String entryPath, @Nullable JarEntryFile parent, boolean directory) {
      myJarPath = jarPath;
      myEntryPath = entryPath;
      myParent = parent;
      myDirectory = directory;
    }

    void add(String entryName, boolean directory, long timeStamp) {
      JarEntryFile current = this;
      List<String> names = StringUtil.split(entryName, "/");
      for (int i = 0; i < names.size(); i++) {
        String name = names.get(i);
        JarEntryFile child = current.myChildren.get(name);
        if (child == null) {
          boolean isDirectory = directory || i < names.size() - 1;
          child = new JarEntryFile(myJarPath, current.myEntryPath.length() == 0 ? name : current.myEntryPath + "/" + name, current, isDirectory);
          current.myChildren.put(name, child);
        }
        current = child;
      }
      current.myTimeStamp = timeStamp;
    }

    @NotNull
    public String getName() {
      return myEntryPath.length() == 0 ? new File(myJarPath).getName() : myEntryPath.substring(myEntryPath.lastIndexOf('/') + 1);
    }

    @NotNull
    public String getPath() {
      return myJarPath + JAR_SEPARATOR + myEntryPath;
    }

    @NotNull
    public String getUrl() {
      return PROTOCOL + "://" + getPath();
    }

    public VirtualFileSystem getFileSystem() {
      return ourInstance;
    }

    public boolean isValid() {
      return new File(myJarPath).exists();
    }

    public boolean isDirectory() {
      return myDirectory;
    }

    public VirtualFile getParent() {
      return myParent;
    }

    public VirtualFile[] getChildren() {
      return myChildren.values().toArray(new VirtualFile[myChildren.size()]);
    }

    public VirtualFile findChild(@NotNull String name) {
      return myChildren.get(name);
    }

    public byte[] contentsToByteArray() throws IOException {
      ZipFile zip = new ZipFile(myJarPath);
      try {
        ZipEntry entry = zip.getEntry(myEntryPath);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (entry != null) {
          InputStream in = zip.getInputStream(entry);
          byte[] buffer = new byte[8192];
          for (int count; (count = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, count);
          }
        }
        return bytes.toByteArray();
      }
      finally {
        zip.close();
      }
    }

    public long getTimeStamp() {
      return myTimeStamp;
    }

    public void refresh(boolean asynchronous, boolean recursive) {
    }
  }
}
