package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * No gems: the table of a panel without a module.
 */
public class EmptyGemProvider implements GemTableContentProvider {
  public static final EmptyGemProvider EMPTY_GEM_PROVIDER = new EmptyGemProvider();

  @NotNull
  public Collection<GemInfo> getGems() {
    return Collections.emptyList();
  }
}
