/*
 * Installs a single gem by name into the Ruby SDK of the module found in the event's data context.
 * Without an SDK it shows an error and asks nothing. Otherwise it asks for a name, queries the gem
 * sources for it in a cancellable modal task, and passes every version found to a
 * GemInstallAction, which then runs with the same event. An empty or cancelled input ends the
 * action quietly, and a query that finds nothing shows a not-found error.
 */
package org.jetbrains.plugins.ruby.gem.gem.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Installing one gem quickly: the SDK it goes to is the Ruby SDK of the context's module. The
 * action asks for the gem's name, finds its versions in the gem sources and offers them.
 */
public class QuickInstallGemAction extends AnAction {
  public void actionPerformed(AnActionEvent e) {
    final Project project = e.getData(PlatformDataKeys.PROJECT);
    final Sdk sdk = getSdk(e.getDataContext());
    if (sdk == null) {
      showNoSdkError();
      return;
    }
    // showInputDialog returns null on cancel; StringUtil.isEmpty covers both null and "".
    final String name = Messages.showInputDialog(project, RBundle.message("gems.quick.install.name"),
                                                 RBundle.message("gems.quick.install.title"), null);
    if (StringUtil.isEmpty(name)) {
      return;
    }
    final List<GemInfo> versions = new ArrayList<GemInfo>();
    // The task is modal, so versions is read below only after run has filled it.
    ProgressManager.getInstance().run(new Task.Modal(project, RBundle.message("gems.quick.install.title"), true) {
      public void run(@NotNull ProgressIndicator indicator) {
        // The name is trimmed here and in the not-found message, so " rails " is searched as
        // "rails".
        versions.addAll(GemRunner.query(project, sdk, null, null, name.trim()));
      }
    });
    if (versions.isEmpty()) {
      Messages.showErrorDialog(project, RBundle.message("gems.quick.install.not.found", name.trim()), RBundle.message("gems.quick.install.title"));
      return;
    }
    // The first version seeds the install action and the rest are added to it; three results give
    // one constructor call and two addVersion calls.
    final GemInstallAction install = new GemInstallAction(versions.get(0), false);
    for (GemInfo version : versions.subList(1, versions.size())) {
      install.addVersion(version);
    }
    install.actionPerformed(e);
  }

  @Nullable
  public static Sdk getSdk(@NotNull DataContext dataContext) {
    // Null when no Ruby SDK is found for the module of the context.
    return RubySdkType.findRubySdkForModule(RModuleUtil.getModule(dataContext));
  }

  public static void showNoSdkError() {
    Messages.showErrorDialog((Project)null, "No Ruby SDK is set for the module", "Install Gem");
  }
}
