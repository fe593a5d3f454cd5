/*
 * For a module whose Ruby SDK is known and whose Gemfile has a Gemfile.lock beside it, reads every
 * spec line of the lock. Each name and version is looked up among the SDK's gems. Those not yet
 * attached to the module are added in one addGems call. A lock that cannot be read is logged, and
 * nothing is added.
 */
package org.jetbrains.plugins.ruby.gem.attacher;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Attaches to a module with a Gemfile the gems of its SDK that the Gemfile.lock lists.
 */
public class BundlerGemAttacher implements GemAttacher {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.attacher.BundlerGemAttacher");
  // "    name (version)" or "    name (version-platform)" in a specs list
  private static final Pattern SPEC = Pattern.compile("^    (\\S+) \\(([^-)]+)[^)]*\\)$", Pattern.MULTILINE);

  public void attach(Module module) {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final RFile gemfile = BundlerUtil.getBundlerFile(module);
    // The lock is looked for only in the Gemfile's own folder; a Gemfile without a virtual file
    // gives no lock.
    final VirtualFile lock = gemfile != null && gemfile.getVirtualFile() != null
                             ? gemfile.getVirtualFile().getParent().findChild(BundlerGitLockReader.GEMFILE_LOCK) : null;
    if (sdk == null || lock == null) {
      return;
    }
    final Set<GemInfo> attached = GemManager.getAllGems(module);
    final Set<GemInfo> gems = new LinkedHashSet<GemInfo>();
    try {
      // The pattern takes only lines indented by exactly four spaces, so dependency lines nested
      // deeper are skipped. Group 2 stops at the first hyphen: "    nokogiri (1.4.1-x86-mingw32)"
      // gives name nokogiri and version 1.4.1.
      final Matcher spec = SPEC.matcher(VfsUtil.loadText(lock));
      while (spec.find()) {
        final GemInfo gem = GemSearchUtil.findGem(sdk, spec.group(1), spec.group(2));
        // Gems the SDK lacks are skipped silently, and the set keeps one entry when the lock names
        // a gem twice.
        if (gem != null && !attached.contains(gem)) {
          gems.add(gem);
        }
      }
    }
    catch (IOException e) {
      LOG.warn(e);
      // A read failure happens before any matching, so no gem is added.
      return;
    }
    GemUtil.addGems(module, gems);
  }
}
