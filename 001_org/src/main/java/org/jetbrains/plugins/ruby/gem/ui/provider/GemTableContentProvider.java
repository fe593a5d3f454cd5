package org.jetbrains.plugins.ruby.gem.ui.provider;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * The gems a gem table starts from.
 */
public interface GemTableContentProvider {
  @NotNull
  Collection<GemInfo> getGems();
}
