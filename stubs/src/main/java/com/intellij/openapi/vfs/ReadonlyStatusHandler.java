// Stand-in for the IDE host platform: makes read-only files writable: here it makes them writable when the file system allows.
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReadonlyStatusHandler {
  private static final ReadonlyStatusHandler ourInstance = new ReadonlyStatusHandler();

  public static ReadonlyStatusHandler getInstance(Project project) {
    return ourInstance;
  }

  public OperationStatus ensureFilesWritable(VirtualFile... files) {
    final List<VirtualFile> readonly = new ArrayList<VirtualFile>();
    for (VirtualFile file : files) {
      File ioFile = new File(file.getPath());
      if (ioFile.exists() && !ioFile.canWrite() && !ioFile.setWritable(true)) {
        readonly.add(file);
      }
    }
    return new OperationStatus() {
      public boolean hasReadonlyFiles() {
        return !readonly.isEmpty();
      }
    };
  }

  public interface OperationStatus {
    boolean hasReadonlyFiles();
  }
}
