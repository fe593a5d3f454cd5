package org.jetbrains.plugins.ruby.rails.gems;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemProvider;

/**
 * Gives the gems frozen in a folder of the module, one per gem folder with a gemspec, cached until
 * the folder changes.
 */
public abstract class DirectoryGemsProvider implements ModuleGemProvider {
  private final Map<VirtualFile, GemInfo[]> myCache = new HashMap<VirtualFile, GemInfo[]>();

  @Nullable
  public abstract VirtualFile getDirectory(@NotNull Module module);

  @NotNull
  public synchronized GemInfo[] getGems(@NotNull Module module) {
    final VirtualFile directory = getDirectory(module);
    if (directory == null) {
      return new GemInfo[0];
    }
    GemInfo[] gems = myCache.get(directory);
    if (gems == null) {
      final List<GemInfo> found = new ArrayList<GemInfo>();
      for (VirtualFile child : directory.getChildren()) {
        final GemInfo gem = child.isDirectory() && GemUtil.getSpecFile(child) != null ? GemInfo.create(child, true) : null;
        if (gem != null) {
          found.add(gem);
        }
      }
      gems = found.toArray(new GemInfo[found.size()]);
      myCache.put(directory, gems);
    }
    return Arrays.copyOf(gems, gems.length);
  }

  /**
   * Forgets the gems of a folder, or of the folder holding it.
   */
  public synchronized void invalidateCaches(@Nullable VirtualFile file) {
    myCache.remove(file);
    if (file != null) {
      myCache.remove(file.getParent());
    }
  }
}
