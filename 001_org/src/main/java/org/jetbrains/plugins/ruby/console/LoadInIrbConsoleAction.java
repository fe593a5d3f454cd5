/*
 * An editor action that sends the selected text, or a require of the current file, to a running
 * irb or rails console of the module. update shows the action for Ruby modules and enables it only
 * when the file is Ruby and a matching console is running. actionPerformed collects the consoles:
 * with one it loads directly, with several it shows a chooser and loads from the callback, and
 * with none it calls loadToConsole with null so that the error dialog explains why. A console is
 * recognized by matching its command line against the SDK's irb path.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionManager;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.ide.ui.ListCellRendererWrapper;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.PopupChooserBuilder;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBList;
import com.intellij.util.NotNullFunction;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;
import javax.swing.JList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class LoadInIrbConsoleAction extends AnAction {

  @Override
  public void update(AnActionEvent e) {
    final Presentation presentation = e.getPresentation();

    final DataContext context = e.getDataContext();
    final Module module = RModuleUtil.getModule(context);
    final VirtualFile file = PlatformDataKeys.VIRTUAL_FILE.getData(context);
    final boolean isRubyModule = module != null && RModuleUtil.hasRubySupport(module);
    // Because of short-circuiting, findRunningIrbOrRailsConsole runs only when the module is
    // non-null, so its null check is never hit from here. The console lookup repeats on every
    // update.
    presentation.setEnabled(isRubyModule && RubyVirtualFileScanner.isRubyFile(file) && !findRunningIrbOrRailsConsole(module).isEmpty());
    presentation.setVisible(isRubyModule);
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    final DataContext context = e.getDataContext();
    final Module module = RModuleUtil.getModule(context);
    // These asserts rely on update having enabled the action only when a module and a file are
    // present.
    assert module != null;
    final Editor editor = PlatformDataKeys.EDITOR.getData(context);
    final VirtualFile selectedFile = PlatformDataKeys.VIRTUAL_FILE.getData(context);
    assert selectedFile != null;

    final Collection<RunContentDescriptor> consoles = findRunningIrbOrRailsConsole(module);

    // With no running console, console stays null and loadToConsole explains why nothing was loaded.
    RunContentDescriptor console = null;
    if (consoles.size() == 1) {
      console = consoles.iterator().next();
    } else if (consoles.size() > 1) {
      final JList list = new JBList(consoles);
      final Icon runIcon = DefaultRunExecutor.getRunExecutorInstance().getIcon();
      list.setCellRenderer(new ListCellRendererWrapper<RunContentDescriptor>(list.getCellRenderer()) {
        @Override
        public void customize(JList list2, RunContentDescriptor descriptor, int index, boolean selected, boolean hasFocus) {
          setText(descriptor.getDisplayName());
          setIcon(runIcon);
        }
      });
      final PopupChooserBuilder builder = new PopupChooserBuilder(list);
      builder.setTitle("Select console to load to");
      builder.
        setItemChoosenCallback(new Runnable() {
          public void run() {
          final Object chosen = list.getSelectedValue();
          // If no console is selected, nothing happens. Otherwise the chosen console is brought to
          // the front before the text is written to it.
          if (chosen instanceof RunContentDescriptor) {
            final RunContentDescriptor chosenConsole = (RunContentDescriptor)chosen;
            ExecutionManager.getInstance(module.getProject()).getContentManager()
              .toFrontRunContent(DefaultRunExecutor.getRunExecutorInstance(), chosenConsole);
            loadToConsole(module, editor, selectedFile, chosenConsole);
          }
          }
        }).createPopup().showInBestPositionFor(context);
      return;
    }
    loadToConsole(module, editor, selectedFile, console);
  }

  /**
   * With a console, writes a single line to the console's stdin. Without one, shows an error naming
   * the reason: no SDK, no irb in the SDK, or irb not running.
   */
  public static void loadToConsole(final Module module, final Editor editor, final VirtualFile selectedFile, final RunContentDescriptor console) {
    if (console != null) {
      // The editor may be null. In that case, or when the selection is blank, the text falls back
      // to a require of the file.
      final SelectionModel selectionModel = editor == null? null : editor.getSelectionModel();
      String textToLoad = selectionModel == null ? null : selectionModel.getSelectedText();
      if (StringUtil.isEmptyOrSpaces(textToLoad)) {
        // For example, the file /proj/lib/a.rb produces require "/proj/lib/a.rb".
        textToLoad = "require \"" + selectedFile.getPath() + "\"";
      }
      // The flag stays false both when the process has no input stream and when the write throws,
      // and either case shows the error.
      final Ref<Boolean> loadedOK = new Ref<Boolean>(false);
      String errorMessage = null;
      try {
        final OutputStream processInput = console.getProcessHandler().getProcessInput();
        if (processInput != null) {
          // getBytes uses the platform default charset. A multi-line selection is written as it
          // is, with one trailing newline added.
          processInput.write((textToLoad + "\n").getBytes());
          processInput.flush();
          loadedOK.set(true);
        }
      }
      catch (IOException e) {
        errorMessage = e.getMessage();
      }

      if (!loadedOK.get()) {
        // For example, an IOException with the message "Broken pipe" yields "Unable load to
        // console.(Broken pipe)".
        showErrorDialog("Unable load to console." + (errorMessage != null? "(" + errorMessage + ")" : ""));
      }
    } else {
      // The reason is chosen in order: no SDK, then no irb executable in the SDK, then irb found
      // but not running.
      final Sdk projectSdk = RubySdkType.findRubySdkForModule(module);
      if (projectSdk == null) {
        showErrorDialog(RBundle.message("sdk.no.specified"));
      } else {
        final String irbPath = IRBConsoleRunner.getIRBExecutable(projectSdk);
        if (irbPath == null) {
          showErrorDialog(RBundle.message("irb.console.actions.load.text.error.running.not.found"));
        } else {
          showErrorDialog(RBundle.message("irb.console.actions.load.text.error.irb.isnt.running", irbPath));
        }
      }
    }
  }

  private static void showErrorDialog(String error) {
    Messages.showErrorDialog(error, RBundle.message("irb.console.actions.load.text.title"));
  }

  private static Collection<RunContentDescriptor> findRunningIrbOrRailsConsole(final @NotNull Module module) {
    if (module == null) {
      throw new IllegalArgumentException("Argument 0 for @NotNull parameter of org/jetbrains/plugins/ruby/console/LoadInIrbConsoleAction.findRunningIrbOrRailsConsole must not be null");
    }
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    if (sdk != null) {
      final String irbPath = IRBConsoleRunner.getIRBExecutable(sdk);
      if (irbPath != null) {
        // Returns the running consoles whose command lines satisfy the matcher. If the SDK or irb
        // is missing, the result is empty.
        return ExecutionHelper.findRunningConsole(module.getProject(), irbConsoleMatcher(irbPath));
      }
    }
    return Collections.emptyList();
  }

  private static NotNullFunction<String,Boolean> irbConsoleMatcher(final String irbExecutable) {
    return new NotNullFunction<String, Boolean>() {
      @NotNull
      public Boolean fun(String commandLineString) {
        // && binds tighter than ||, so a line matches either when it has the irb path together
        // with --irb or --prompt, or when it has "/rails console" regardless of the irb path. For
        // example, "/usr/bin/irb --prompt default" matches for "/usr/bin/irb", while "bundle exec
        // rails console" does not, because "/rails" needs the slash.
        return commandLineString.contains(irbExecutable) && (commandLineString.contains("--irb") || commandLineString.contains("--prompt")) || commandLineString.contains("/rails console");
      }
    };
  }
}
