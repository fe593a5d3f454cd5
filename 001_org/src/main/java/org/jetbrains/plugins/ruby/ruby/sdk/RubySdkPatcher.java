package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemManager;

/**
 * Brings the gem roots of Ruby SDKs up to date.
 */
public class RubySdkPatcher {
  private static final RubySdkPatcher ourInstance = new RubySdkPatcher();

  @NotNull
  public static RubySdkPatcher getInstance(@Nullable Project project) {
    return ourInstance;
  }

  /**
   * Registers the SDKs' gem roots where they are not yet, then runs the callback on the event thread.
   */
  public void prepareGemRootsAndRefresh(@NotNull final Collection<Sdk> sdks, @Nullable final Runnable callback, ModalityState state) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        for (Sdk sdk : sdks) {
          GemManager.getInstance().refreshRootsIfEmpty(sdk);
        }
        if (callback != null) {
          callback.run();
        }
      }
    }, state);
  }
}
