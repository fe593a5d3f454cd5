/*
 * Gives the text that stands for an SDK that may be absent: its own name, or a fixed placeholder
 * when null.
 */
package org.jetbrains.plugins.ruby.ruby.ui;

import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How a Ruby SDK is named to the user.
 */
public class RubySdkRenderer {
  @NonNls private static final String NO_SDK = "<none>";

  private RubySdkRenderer() {
  }

  @NotNull
  public static String getSdkText(@Nullable Sdk sdk) {
    // Checking null here lets callers pass an unset SDK without checking it themselves.
    return sdk != null ? sdk.getName() : NO_SDK;
  }
}
