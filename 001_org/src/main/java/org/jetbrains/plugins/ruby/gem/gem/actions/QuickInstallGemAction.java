package org.jetbrains.plugins.ruby.gem.gem.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Installing one gem quickly: the SDK it goes to is the Ruby SDK of the context's module.
 */
public class QuickInstallGemAction {
  private QuickInstallGemAction() {
  }

  @Nullable
  public static Sdk getSdk(@NotNull DataContext dataContext) {
    return RubySdkType.findRubySdkForModule(RModuleUtil.getModule(dataContext));
  }

  public static void showNoSdkError() {
    Messages.showErrorDialog((com.intellij.openapi.project.Project)null, "No Ruby SDK is set for the module", "Install Gem");
  }
}
