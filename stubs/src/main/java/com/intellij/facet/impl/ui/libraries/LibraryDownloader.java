// Stand-in for the IDE host platform: downloads library files. A file's url is a path in a Maven repository layout under
// the download location, the setting host.download.base (a url or a folder), by default this machine's local Maven
// repository; the files are copied into the target folder (by default "libraries" under the config folder).
package com.intellij.facet.impl.ui.libraries;

import com.intellij.facet.ui.libraries.LibraryDownloadInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.JComponent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

public class LibraryDownloader {
  public static final String DOWNLOAD_BASE_PROPERTY = "host.download.base";

  private final LibraryDownloadInfo[] myInfos;
  private final Project myProject;
  private final String myTargetDir;
  private final String myLibraryName;

  public LibraryDownloader(LibraryDownloadInfo[] infos, @Nullable Project project, @Nullable JComponent parent,
                           @Nullable String targetDir, String libraryName) {
    myInfos = infos;
    myProject = project;
    myTargetDir = targetDir != null ? targetDir : PathManager.getConfigPath() + "/libraries";
    myLibraryName = libraryName;
  }

  /**
   * The files that arrived, in the order asked; those that did not are reported.
   */
  @NotNull
  public VirtualFile[] download() {
    final List<VirtualFile> result = new ArrayList<VirtualFile>();
    final List<String> failed = new ArrayList<String>();
    new File(myTargetDir).mkdirs();
    for (LibraryDownloadInfo info : myInfos) {
      final File target = new File(myTargetDir, info.getFileNamePrefix() + info.getFileNameSuffix());
      try {
        final InputStream in = new URL(getBase(), info.getDownloadingUrl()).openStream();
        try {
          Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        finally {
          in.close();
        }
        result.add(LocalFileSystem.getInstance().refreshAndFindFileByPath(target.getPath()));
      }
      catch (IOException e) {
        failed.add(info.getPresentableUrl() + ": " + e);
      }
    }
    if (!failed.isEmpty()) {
      Messages.showErrorDialog(myProject, "Could not download:\n" + StringUtil.join(failed.toArray(new String[failed.size()]), "\n"), "Download " + myLibraryName);
    }
    return result.toArray(new VirtualFile[result.size()]);
  }

  private static URL getBase() throws IOException {
    final String base = System.getProperty(DOWNLOAD_BASE_PROPERTY, System.getProperty("user.home") + "/.m2/repository");
    return base.contains("://") ? new URL(base.endsWith("/") ? base : base + "/") : new File(base).toURI().toURL();
  }
}
