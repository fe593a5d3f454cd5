// Stand-in for the IDE host platform: a file chooser.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileChooserDialog {
  @NotNull
  VirtualFile[] choose(@Nullable VirtualFile toSelect, @Nullable Project project);
}
