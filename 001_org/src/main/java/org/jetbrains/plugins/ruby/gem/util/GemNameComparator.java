package org.jetbrains.plugins.ruby.gem.util;

import java.util.Comparator;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Orders groups of versions of one gem by the gem's name, ignoring case.
 */
public class GemNameComparator implements Comparator<List<GemInfo>> {
  public int compare(List<GemInfo> gems1, List<GemInfo> gems2) {
    return gems1.get(0).getName().compareToIgnoreCase(gems2.get(0).getName());
  }
}
