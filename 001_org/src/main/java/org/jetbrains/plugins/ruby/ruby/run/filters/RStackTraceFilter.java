/*
 * applyFilter runs FILE_LINE over a console line and asks findFile about each match in turn. It
 * stops at the first match that names an existing file that is not a directory. Subclasses change
 * only how a path is resolved, by overriding findFile.
 */
package org.jetbrains.plugins.ruby.ruby.run.filters;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the first "path:line" of a line whose file exists a link to that line, as in Ruby's
 * backtraces ("script.rb:3:in `<main>'"). A relative path is taken from the working directory, or
 * else from the project folder.
 */
public class RStackTraceFilter implements Filter {
  /**
   * Group 1 is an optional drive letter followed by characters other than white space, colons,
   * quotes, backquotes, parentheses and brackets; group 2 is the line number. In "from
   * /app/a.rb:12:in `x'", "from" is followed by a space and not a colon, so the first match is
   * "/app/a.rb:12".
   */
  private static final Pattern FILE_LINE = Pattern.compile("((?:[A-Za-z]:)?[^\\s:'\"`(\\[]+):(\\d+)");

  private final Project myProject;
  private final String myWorkingDir;

  public RStackTraceFilter(@NotNull Project project, @Nullable String workingDir) {
    myProject = project;
    myWorkingDir = workingDir;
  }

  public Result applyFilter(String line, int entireLength) {
    final Matcher matcher = FILE_LINE.matcher(line);
    while (matcher.find()) {
      final VirtualFile file = findFile(matcher.group(1));
      if (file != null && !file.isDirectory()) {
        // entireLength counts the output up to the end of this line, so lineStart turns offsets
        // within the line into console offsets. A 20-character line with entireLength 100 starts
        // at 80. The hyperlink takes a zero-based line, so "a.rb:12" opens index 11.
        final int lineStart = entireLength - line.length();
        return new Result(lineStart + matcher.start(), lineStart + matcher.end(),
                          new OpenFileHyperlinkInfo(myProject, file, Integer.parseInt(matcher.group(2)) - 1));
      }
    }
    // Null means this line gets no link.
    return null;
  }

  @Nullable
  protected VirtualFile findFile(@NotNull String path) {
    // An absolute path is looked up as it is. Otherwise the working directory is used when set, or
    // else the project folder, which may be missing and then gives null.
    if (new File(path).isAbsolute()) {
      return LocalFileSystem.getInstance().findFileByPath(path);
    }
    if (!StringUtil.isEmpty(myWorkingDir)) {
      return LocalFileSystem.getInstance().findFileByIoFile(new File(myWorkingDir, path));
    }
    final VirtualFile baseDir = myProject.getBaseDir();
    return baseDir == null ? null : baseDir.findFileByRelativePath(path);
  }
}
