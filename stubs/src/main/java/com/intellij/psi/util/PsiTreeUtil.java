// Stand-in for the IDE host platform: walks up a syntax tree.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  /**
   * Whether ancestor is a parent of element, or element itself when not strict; false when either
   * is null.
   */
  public static boolean isAncestor(@Nullable PsiElement ancestor, @Nullable PsiElement element, boolean strict) {
    if (ancestor == null || element == null) {
      return false;
    }
    if (ancestor instanceof PsiFileSystemItem && element instanceof PsiFileSystemItem) {
      // files and folders: by their place on disk
      final VirtualFile ancestorFile = ((PsiFileSystemItem)ancestor).getVirtualFile();
      final VirtualFile file = ((PsiFileSystemItem)element).getVirtualFile();
      return ancestorFile != null && file != null && VfsUtil.isAncestor(ancestorFile, file, strict);
    }
    for (PsiElement e = strict ? element.getParent() : element; e != null; e = e.getParent()) {
      if (e == ancestor) {
        return true;
      }
    }
    return false;
  }

  /**
   * The nearest strict parent of that class, not looking past the file; null for a null element.
   */
  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /**
   * The nearest parent of that class, or the element itself when not strict; not looking past the file.
   */
  @Nullable
  public static <T extends PsiElement> T getParentOfType(@Nullable PsiElement element, Class<T> aClass, boolean strict) {
    for (PsiElement e = element == null || !strict ? element : element.getParent(); e != null; e = e.getParent()) {
      if (aClass.isInstance(e)) {
        return aClass.cast(e);
      }
      if (e instanceof PsiFile) {
        return null;
      }
    }
    return null;
  }

  /**
   * The last leaf under the element: its last child's last child, and so on.
   */
  public static PsiElement getDeepestLast(@NotNull PsiElement element) {
    PsiElement last = element;
    while (last.getLastChild() != null) {
      last = last.getLastChild();
    }
    return last;
  }
}
