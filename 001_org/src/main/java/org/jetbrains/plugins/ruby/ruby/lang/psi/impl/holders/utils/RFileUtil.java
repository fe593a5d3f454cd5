package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class RFileUtil {
  private RFileUtil() {
  }

  /**
   * The path that a required or referenced file's expression in the file gives: the value of a string.
   */
  @NotNull
  public static String evaluateRequirement(@Nullable VirtualFile file, @NotNull RPsiElement expression) {
    return RubyPsiUtil.getElementText(expression);
  }
}
