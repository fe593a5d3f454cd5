package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.projectRoots.SdkAdditionalData;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * What a Ruby SDK keeps: gem root urls set for it, which stand in for those rubygems reports.
 */
public class RubySdkAdditionalData implements SdkAdditionalData {
  private final List<String> myGemsRootUrls = new ArrayList<String>();

  public RubySdkAdditionalData(@NotNull List<String> gemsRootUrls) {
    myGemsRootUrls.addAll(gemsRootUrls);
  }

  @NotNull
  public List<String> getGemsRootUrls() {
    return myGemsRootUrls;
  }
}
