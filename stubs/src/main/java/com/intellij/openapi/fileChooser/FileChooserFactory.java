// Stand-in for the IDE host platform: makes file choosers: Swing's JFileChooser; in unit-test mode they give the files the test set.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFileChooser;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.application.ApplicationManager;

public class FileChooserFactory {
  private static final FileChooserFactory ourInstance = new FileChooserFactory();
  private static VirtualFile[] ourTestChoice = VirtualFile.EMPTY_ARRAY;

  public static FileChooserFactory getInstance() {
    return ourInstance;
  }

  /**
   * The files that choosers give in unit-test mode.
   */
  public static void setTestChoice(VirtualFile... files) {
    ourTestChoice = files;
  }

  public FileChooserDialog createFileChooser(final FileChooserDescriptor descriptor, @Nullable Project project) {
    return new FileChooserDialog() {
      @NotNull
      public VirtualFile[] choose(@Nullable VirtualFile toSelect, @Nullable Project project) {
        if (ApplicationManager.getApplication().isUnitTestMode()) {
          return ourTestChoice;
        }
        // Shows Swing's JFileChooser where the platform shows its own chooser dialog; the
        // descriptor's description is not shown here.
        JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
        chooser.setDialogTitle(descriptor.getTitle());
        chooser.setMultiSelectionEnabled(descriptor.isChooseMultiple());
        chooser.setFileSelectionMode(descriptor.isChooseFolders()
                                     ? descriptor.isChooseFiles() ? JFileChooser.FILES_AND_DIRECTORIES : JFileChooser.DIRECTORIES_ONLY
                                     : JFileChooser.FILES_ONLY);
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) {
          return VirtualFile.EMPTY_ARRAY;
        }
        File[] files = descriptor.isChooseMultiple() ? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
        List<VirtualFile> result = new ArrayList<VirtualFile>();
        for (File file : files) {
          VirtualFile virtualFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(file.getPath());
          if (virtualFile != null) result.add(virtualFile);
        }
        return result.toArray(new VirtualFile[result.size()]);
      }
    };
  }
}
