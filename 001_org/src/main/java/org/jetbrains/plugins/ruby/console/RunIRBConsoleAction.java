/*
 * Enables the action only for a module with Ruby support; when run, it finds the module's Ruby SDK
 * and that SDK's IRB executable, builds the IRB command line and hands it to IRBConsoleRunner with
 * the module's first content root as working folder. A missing SDK or IRB executable ends the
 * action with an error dialog and starts no console.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Starts IRB of the module's Ruby SDK in a console, in the module's folder.
 */
public class RunIRBConsoleAction extends AnAction {
  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getModule(e.getDataContext());
    e.getPresentation().setEnabled(module != null && RModuleUtil.hasRubySupport(module));
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getModule(e.getDataContext());
    final String title = RBundle.message("irb.console.title");
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    // Without an SDK there is no IRB to locate, so the user is told and nothing runs.
    if (sdk == null) {
      Messages.showErrorDialog(RBundle.message("sdk.no.specified"), title);
      return;
    }
    final String irb = IRBConsoleRunner.getIRBExecutable(sdk);
    if (irb == null) {
      Messages.showErrorDialog(RBundle.message("irb.console.actions.load.text.error.running.not.found"), title);
      return;
    }
    final ArrayList<String> arguments = new ArrayList<String>();
    // The sync-IO options are added before the executable itself, so whatever they add comes first
    // in the argument list.
    IRBConsoleRunner.addSyncIoOptionsForIrbExecutable(arguments, irb);
    arguments.add(irb);
    // "--prompt simple" selects IRB's simple prompt.
    arguments.add("--prompt");
    arguments.add("simple");
    // A module with no content roots gives null here, and the console is then started with a null
    // working folder.
    final VirtualFile root = RModuleUtil.getFirstContentRoot(module);
    IRBConsoleRunner.run(module.getProject(), title, new RubyCommandLineArgumentsProvider() {
      @Nullable
      public Sdk getSdk() {
        return sdk;
      }

      public void disableParametersActions() {
      }

      public String[] getArguments() {
        return arguments.toArray(new String[arguments.size()]);
      }

      public boolean passParentEnvs() {
        return true;
      }

      public Map<String, String> getAdditionalEnvs() {
        return new HashMap<String, String>();
      }
    }, root == null ? null : root.getPath());
  }
}
