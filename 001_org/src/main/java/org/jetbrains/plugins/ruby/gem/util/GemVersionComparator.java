/*
 * Compares gems by version string alone through the platform's version comparison, ignoring names.
 */
package org.jetbrains.plugins.ruby.gem.util;

import com.intellij.util.text.VersionComparatorUtil;

import java.util.Comparator;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Orders gems by version, oldest first.
 */
public class GemVersionComparator implements Comparator<GemInfo> {
  public int compare(GemInfo gem1, GemInfo gem2) {
    // Equal version strings compare as 0, even for gems with different names.
    return VersionComparatorUtil.compare(gem1.getVersion(), gem2.getVersion());
  }
}
