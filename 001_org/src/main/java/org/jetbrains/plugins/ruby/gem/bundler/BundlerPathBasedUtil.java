/*
 * Walks every module of every open project and reads each Gemfile.lock found directly in a content
 * root. For every remote line inside a PATH section, it collects a gem, resolving the path against
 * the lock's folder. Results keep the order found, and the set drops duplicates.
 */
package org.jetbrains.plugins.ruby.gem.bundler;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Gems that Bundler takes from a folder (gem 'x', :path => '...'): the PATH sections of the
 * Gemfile.lock files in the content roots of the open projects' modules.
 */
public class BundlerPathBasedUtil {
  @NonNls private static final String GEMFILE_LOCK = "Gemfile.lock";
  @NonNls private static final String PATH_SECTION = "PATH";
  @NonNls private static final String REMOTE = "remote:";

  private BundlerPathBasedUtil() {
  }

  @NotNull
  public static Collection<GemInfo> getPathBasedGems() {
    final Set<GemInfo> result = new LinkedHashSet<GemInfo>();
    for (Project project : ProjectManager.getInstance().getOpenProjects()) {
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
          final VirtualFile lock = root.findChild(GEMFILE_LOCK);
          if (lock != null) {
            addPathGems(lock, result);
          }
        }
      }
    }
    return result;
  }

  private static void addPathGems(VirtualFile lock, Set<GemInfo> result) {
    final String text;
    try {
      text = VfsUtil.loadText(lock);
    }
    catch (IOException e) {
      // An unreadable lock is skipped without any message.
      return;
    }
    boolean inPathSection = false;
    for (String line : text.split("\n")) {
      // A line without a leading space starts a new section, and its trimmed text decides whether
      // the indented lines after it belong to PATH; an empty line also ends the section. Lines
      // "PATH", "  remote: ../mygem" and "  specs:" yield the folder ../mygem beside the lock.
      if (!line.startsWith(" ")) {
        inPathSection = line.trim().equals(PATH_SECTION);
      }
      else if (inPathSection && line.trim().startsWith(REMOTE)) {
        // Everything after "remote:" is trimmed and taken as a path relative to the lock's folder;
        // a path that does not exist there gives no gem.
        final VirtualFile gemDir = lock.getParent().findFileByRelativePath(line.trim().substring(REMOTE.length()).trim());
        final GemInfo gem = gemDir != null ? GemInfo.create(gemDir, true) : null;
        if (gem != null) {
          result.add(gem);
        }
      }
    }
  }
}
