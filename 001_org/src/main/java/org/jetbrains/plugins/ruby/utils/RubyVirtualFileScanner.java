/*
 * Answers whether a virtual file is of the Ruby file type as the platform's file type registry
 * maps it; null and directories are rejected before that lookup.
 */
package org.jetbrains.plugins.ruby.utils;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;

public class RubyVirtualFileScanner {
  private RubyVirtualFileScanner() {
  }

  /**
   * Whether the file is a Ruby file (*.rb, Gemfile, Rakefile, ...).
   */
  public static boolean isRubyFile(@Nullable final VirtualFile file) {
    return file != null && !file.isDirectory() && FileTypeManager.getInstance().getFileTypeByFile(file) == RubyFileType.RUBY;
  }
}
