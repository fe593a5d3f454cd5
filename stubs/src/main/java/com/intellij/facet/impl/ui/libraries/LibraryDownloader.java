// Stand-in for the IDE host platform: downloads library files.
package com.intellij.facet.impl.ui.libraries;

import com.intellij.facet.ui.libraries.LibraryDownloadInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import javax.swing.JComponent;
import org.jetbrains.annotations.Nullable;

public class LibraryDownloader {
  public LibraryDownloader(LibraryDownloadInfo[] infos, @Nullable Project project, @Nullable JComponent parent, @Nullable String directoryPath,
                           @Nullable String libraryName) {
  }

  public VirtualFile[] download() {
    throw new UnsupportedOperationException("W3: the JDBC driver download");
  }
}
