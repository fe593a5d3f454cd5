package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * Remote gem lists, kept per source url once listed (an application service). The urls it has
 * lists for are the sources searched for gems to install.
 */
public class CachingRemoteGemProvider {
  private final Map<String, List<GemInfo>> myGems = new LinkedHashMap<String, List<GemInfo>>();

  public static CachingRemoteGemProvider getInstance() {
    return ServiceManager.getService(CachingRemoteGemProvider.class);
  }

  /**
   * The gems of a source, listed with the SDK's rubygems the first time; null when listing failed.
   */
  @Nullable
  public synchronized List<GemInfo> getGems(@NotNull Sdk sdk, @NotNull String sourceUrl) {
    if (!myGems.containsKey(sourceUrl)) {
      final String output = GemRunner.list(null, sdk, sourceUrl, null, GemRunner.version(null, sdk, null));
      if (output == null) {
        return null;
      }
      myGems.put(sourceUrl, GemListParser.parse(output, sourceUrl, true));
    }
    return myGems.get(sourceUrl);
  }

  @NotNull
  public synchronized String[] getCachedUrls() {
    return myGems.keySet().toArray(new String[myGems.size()]);
  }
}
