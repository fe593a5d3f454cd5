/*
 * Loads the text of the Gemfile.lock next to the module's Gemfile once, in getInstance, and
 * answers revision lookups against that text. A missing Gemfile or lock, or a read failure, gives
 * an empty text, so every lookup then returns null.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;

/**
 * Reads the GIT sections of a module's Gemfile.lock: the revision that Bundler locked for the gems
 * each checkout holds.
 */
public class BundlerGitLockReader {
  @NonNls public static final String GEMFILE_LOCK = "Gemfile.lock";
  private static final Pattern REVISION = Pattern.compile("^  revision: (\\S+)$", Pattern.MULTILINE);

  private final String myText;

  private BundlerGitLockReader(@NotNull String text) {
    myText = text;
  }

  @NotNull
  public static BundlerGitLockReader getInstance(@NotNull Module module) {
    final RFile gemfile = BundlerUtil.getBundlerFile(module);
    final VirtualFile dir = gemfile != null && gemfile.getVirtualFile() != null ? gemfile.getVirtualFile().getParent() : null;
    final VirtualFile lock = dir != null ? dir.findChild(GEMFILE_LOCK) : null;
    try {
      return new BundlerGitLockReader(lock != null ? VfsUtil.loadText(lock) : "");
    }
    catch (IOException e) {
      return new BundlerGitLockReader("");
    }
  }

  /**
   * The revision of the GIT section whose specs list the gem, or null.
   */
  @Nullable
  public String getRef(@NotNull String gemName) {
    // The gem name is quoted so characters like '.' or '+' match literally. The exact four-space
    // indent and the trailing " (" keep "rails" from matching a line for "rails-xyz".
    final Pattern spec = Pattern.compile("^    " + Pattern.quote(gemName) + " \\(", Pattern.MULTILINE);
    // Sections are parted by an empty or whitespace-only line. A section counts only if it starts
    // with GIT, has a revision line indented by two spaces and lists the gem; the first such
    // section gives the revision.
    for (String section : myText.split("\\n\\s*\\n")) {
      final Matcher revision = REVISION.matcher(section);
      if (section.startsWith("GIT") && revision.find() && spec.matcher(section).find()) {
        return revision.group(1);
      }
    }
    return null;
  }
}
