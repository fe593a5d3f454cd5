// Stand-in for the IDE host platform: gives the syntax tree of a project's file, one per file until its text changes
// (a project service). Files and folders created, deleted or changed that a refresh finds are told to the tree
// listeners: a new or deleted file or folder as a child of its folder, a changed file as its old top element removed
// and its new one added.
package com.intellij.psi;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.impl.source.PsiDirectoryImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class PsiManager implements Disposable {
  private final Project myProject;
  private final Map<VirtualFile, PsiFile> myFiles = new HashMap<VirtualFile, PsiFile>();
  private final Map<VirtualFile, PsiDirectory> myDirectories = new HashMap<VirtualFile, PsiDirectory>();
  private final List<PsiTreeChangeListener> myListeners = new CopyOnWriteArrayList<PsiTreeChangeListener>();
  private final VirtualFileAdapter myFileListener = new VirtualFileAdapter() {
    public void fileCreated(VirtualFileEvent event) {
      final PsiDirectory parent = event.getParent() == null ? null : findDirectory(event.getParent());
      final PsiElement child = event.getFile().isDirectory() ? findDirectory(event.getFile()) : findFile(event.getFile());
      if (child != null) {
        fireChildAdded(new PsiTreeChangeEvent(PsiManager.this, null, parent, child));
      }
    }

    public void fileDeleted(VirtualFileEvent event) {
      final PsiDirectory parent = event.getParent() == null ? null : findDirectory(event.getParent());
      final PsiElement child;
      synchronized (myFiles) {
        final PsiFile file = myFiles.remove(event.getFile());
        final PsiDirectory directory = myDirectories.remove(event.getFile());
        child = file != null ? file : directory != null ? directory :
                PsiFileFactory.getInstance(myProject).createFile(event.getFileName(),
                  FileTypeManager.getInstance().getFileTypeByFileName(event.getFileName()), "", event.getFile());
      }
      if (child != null) {
        fireChildRemoved(new PsiTreeChangeEvent(PsiManager.this, null, parent, child));
      }
    }

    public void contentsChanged(VirtualFileEvent event) {
      final PsiFile old;
      synchronized (myFiles) {
        old = myFiles.remove(event.getFile());
      }
      final PsiFile file = findFile(event.getFile());
      if (file != null) {
        fireChildRemoved(new PsiTreeChangeEvent(PsiManager.this, file, file, old != null ? old.getFirstChild() : null));
        fireChildAdded(new PsiTreeChangeEvent(PsiManager.this, file, file, file.getFirstChild()));
      }
    }
  };

  public PsiManager(Project project) {
    myProject = project;
    VirtualFileManager.getInstance().addVirtualFileListener(myFileListener);
    Disposer.register(project, this);
  }

  public static PsiManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, PsiManager.class);
  }

  @NotNull
  public Project getProject() {
    return myProject;
  }

  /**
   * The file's tree, built by the parser definition of its file type's language; null for a
   * folder, a file that cannot be read, or a file type without a language.
   */
  @Nullable
  public PsiFile findFile(@NotNull VirtualFile file) {
    if (file.isDirectory()) {
      return null;
    }
    synchronized (myFiles) {
      PsiFile result = myFiles.get(file);
      if (result == null) {
        try {
          // The text is always decoded as UTF-8, unlike the IDE, which uses the file's own
          // charset.
          final String text = new String(file.contentsToByteArray(), "UTF-8");
          result = PsiFileFactory.getInstance(myProject).createFile(file.getName(),
            FileTypeManager.getInstance().getFileTypeByFile(file), text, file);
        }
        catch (IOException e) {
          return null;
        }
        if (result != null) {
          myFiles.put(file, result);
        }
      }
      return result;
    }
  }

  @Nullable
  public PsiDirectory findDirectory(@NotNull VirtualFile file) {
    if (!file.isDirectory()) {
      return null;
    }
    synchronized (myFiles) {
      PsiDirectory result = myDirectories.get(file);
      if (result == null) {
        result = new PsiDirectoryImpl(this, file);
        myDirectories.put(file, result);
      }
      return result;
    }
  }

  public void addPsiTreeChangeListener(@NotNull final PsiTreeChangeListener listener, @NotNull Disposable parentDisposable) {
    myListeners.add(listener);
    Disposer.register(parentDisposable, new Disposable() {
      public void dispose() {
        myListeners.remove(listener);
      }
    });
  }

  private void fireChildAdded(PsiTreeChangeEvent event) {
    for (PsiTreeChangeListener listener : myListeners) {
      listener.childAdded(event);
    }
  }

  private void fireChildRemoved(PsiTreeChangeEvent event) {
    for (PsiTreeChangeListener listener : myListeners) {
      listener.childRemoved(event);
    }
  }

  public void dispose() {
    VirtualFileManager.getInstance().removeVirtualFileListener(myFileListener);
  }

  /**
   * Empty, as this stub keeps no resolve caches for the call to clear.
   */
  public void dropResolveCaches() {
  }
}
