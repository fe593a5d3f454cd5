/*
 * Shows a yellow banner at the top of each editor of a module while its GemRequirementsHolder
 * reports outdated gems or unsatisfied requirements, and removes it otherwise. File-open and
 * selection events from the message bus update single files. updateEditors, which the holder
 * calls, clears the hidden flag and schedules a pass over all open files once indexing has
 * finished. Each banner is kept in its editor's user data, so later passes reuse or remove it.
 * hideNotifier removes banners until the next updateEditors, and the banner's links run registered
 * actions by id.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorManagerAdapter;
import com.intellij.openapi.fileEditor.FileEditorManagerEvent;
import com.intellij.openapi.fileEditor.FileEditorManagerListener;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.HyperlinkLabel;
import com.intellij.ui.LightColors;
import com.intellij.util.messages.MessageBus;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

public class OutdatedGemsRequirementsNotifier {

  private static final Key<OutdatedGemsPanel> OUTDATED_PANEL_KEY = new Key<OutdatedGemsPanel>("OutdatedGemsPanel");
  private final Module module;
  private final GemRequirementsHolder holder;
  private final FileEditorManager editorManager;
  /**
   * Set by hideNotifier and cleared by updateEditors; while set, no banner is shown.
   */
  private boolean notifierHidden;

  public static OutdatedGemsRequirementsNotifier getInstance(Module module) {
    return ModuleServiceManager.getService(module, OutdatedGemsRequirementsNotifier.class);
  }

  public OutdatedGemsRequirementsNotifier(Module module, GemRequirementsHolder holder, FileEditorManager editorManager, MessageBus messageBus) {
    this.module = module;
    this.holder = holder;
    this.editorManager = editorManager;

    // Connecting with the module as parent ends the subscription when the module is disposed.
    messageBus.connect(module).subscribe(FileEditorManagerListener.FILE_EDITOR_MANAGER, new FileEditorManagerAdapter() {
      public void fileOpened(FileEditorManager fileEditorManager, VirtualFile virtualFile) {
        if (isSuppressed()) return;

        final boolean outdated = OutdatedGemsRequirementsNotifier.this.holder.hasOutdatedGems();
        final boolean unsatisfied = OutdatedGemsRequirementsNotifier.this.holder.hasUnsatisfiedRequirements();
        updateFile(virtualFile, outdated, unsatisfied);
      }

      public void selectionChanged(FileEditorManagerEvent event) {
        if (isSuppressed()) return;

        final VirtualFile file = event.getNewFile();
        final boolean outdated = OutdatedGemsRequirementsNotifier.this.holder.hasOutdatedGems();
        final boolean unsatisfied = OutdatedGemsRequirementsNotifier.this.holder.hasUnsatisfiedRequirements();
        updateFile(file, outdated, unsatisfied);
      }
    });
  }

  private boolean isSuppressed() {
    return notifierHidden || GemNotifierSettings.getInstance().isDisabled;
  }

  public void updateEditors() {
    notifierHidden = false;
    // smartInvokeLater defers the pass until the IDE leaves dumb mode, because the
    // hasUnsatisfiedRequirements call it leads to looks up gems.
    DumbService.getInstance(module.getProject()).smartInvokeLater(new Runnable() {
      @Override
      public void run() {
        updateOpenFiles();
      }
    });
  }

  private void updateOpenFiles() {
    if (module.isDisposed()) return;

    boolean outdated = this.holder.hasOutdatedGems();
    boolean unsatisfied = this.holder.hasUnsatisfiedRequirements();
    final VirtualFile[] openFiles = this.editorManager.getOpenFiles();
    for (VirtualFile openFile : openFiles) {
      updateFile(openFile, outdated, unsatisfied);
    }
  }

  private void updateFile(@Nullable final VirtualFile file, final boolean outdated, final boolean unsatisfied) {
    if (file == null) return;

    boolean bundlerAvailable = isBundlerAvailable();
    for (FileEditor editor : this.editorManager.getEditors(file)) {
      final DataContext dataContext = DataManager.getInstance().getDataContext(editor.getComponent());
      // The editor manager is shared across the project, so editors whose context belongs to
      // another module are skipped and keep their own module's banner.
      if (LangDataKeys.MODULE.getData(dataContext) != module) continue;

      OutdatedGemsPanel panel = editor.getUserData(OUTDATED_PANEL_KEY);
      // isSuppressed is checked again here so that hideNotifier, which goes through
      // updateOpenFiles, removes existing panels.
      if (!isSuppressed() && (outdated || unsatisfied)) {
        if (panel == null) {
          panel = createPanel(editor);
        }
        panel.updateOutdatedText(unsatisfied, joinRequirements(GemRequirementsHolder.getInstance(module).getOutdatedRequirements()),
                                 bundlerAvailable);
      }
      else if (panel != null) {
        this.editorManager.removeTopComponent(editor, panel);
        editor.putUserData(OUTDATED_PANEL_KEY, null);
      }
    }
  }

  private boolean isBundlerAvailable() {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    // The install links mention bundler only if the SDK has bundler 0.9 or later and the module
    // has a bundler file.
    final GemDependency bundler = GemDependency.create("bundler", ">= 0.9");
    assert bundler != null;
    return GemSearchUtil.findGem(sdk, bundler) != null && BundlerUtil.getBundlerFile(module) != null;
  }

  /**
   * Joins in the set's iteration order with ", ", so {"a", "b"} gives "a, b" and an empty set
   * gives "".
   */
  private static String joinRequirements(Set<String> requirements) {
    final StringBuilder sb = new StringBuilder();
    for (String requirement : requirements) {
      if (sb.length() > 0) sb.append(", ");
      sb.append(requirement);
    }
    return sb.toString();
  }

  private OutdatedGemsPanel createPanel(FileEditor editor) {
    final OutdatedGemsPanel panel = new OutdatedGemsPanel();
    editor.putUserData(OUTDATED_PANEL_KEY, panel);
    editorManager.addTopComponent(editor, panel);
    return panel;
  }

  public void hideNotifier() {
    this.notifierHidden = true;
    updateOpenFiles();
  }

  /**
   * The message label fills the centre and the three links sit on the right, all on the same
   * yellow background.
   */
  static class OutdatedGemsPanel extends JPanel {
    private final JLabel messageLabel = new JLabel();
    private final HyperlinkLabel attachLink;
    private final HyperlinkLabel settingsLink;
    private final HyperlinkLabel hideLink;

    private OutdatedGemsPanel() {
      super(new BorderLayout());
      messageLabel.setIcon(RubyIcons.RUBY_ICON);
      setBackground(LightColors.YELLOW);
      add(messageLabel, BorderLayout.CENTER);

      final JPanel linkPanel = new JPanel(new FlowLayout());
      linkPanel.setBackground(LightColors.YELLOW);

      attachLink = createLink(RBundle.message("gems.requirements.attach"), "GemRequirements.Attach");
      settingsLink = createLink(RBundle.message("gems.requirements.more"), "GemRequirements.ShowSettings");
      // The hide link has no text and uses the cross icon as the clickable part.
      hideLink = createLink("", "GemRequirements.Hide");
      hideLink.setIcon(IconLoader.getIcon("/actions/cross.png"));
      hideLink.setUseIconAsLink(true);

      linkPanel.add(attachLink);
      linkPanel.add(settingsLink);
      linkPanel.add(hideLink);
      add(linkPanel, BorderLayout.EAST);
    }

    /**
     * When requirements are unsatisfied the attach link offers installing, with or without
     * bundler. The label shows a shortened gem list, and the tooltip holds the full list.
     */
    public void updateOutdatedText(boolean unsatisfied, String gems, boolean bundlerAvailable) {
      if (unsatisfied) {
        attachLink.setHyperlinkText(bundlerAvailable ?
                                    RBundle.message("gems.requirements.attach.install.bundler") :
                                    RBundle.message("gems.requirements.attach.install"));
      }
      else {
        attachLink.setHyperlinkText(RBundle.message("gems.requirements.attach"));
      }
      final String shortName = shorten(gems);
      messageLabel.setText(RBundle.message("gems.requirements.outdated", shortName));
      messageLabel.setToolTipText(gems);
    }

    /**
     * Strings of 20 characters or fewer pass through unchanged. Longer ones are cut to 19
     * characters, then trailing spaces, commas and '(' are dropped before "..." is added. For
     * "abcdefghijklmnopq, rake" the cut gives "abcdefghijklmnopq, ", which backs off to
     * "abcdefghijklmnopq...".
     */
    private static String shorten(String longName) {
      if (longName.length() <= 20) {
        return longName;
      }
      int len = 19;
      while (longName.charAt(len - 1) == ' ' || longName.charAt(len - 1) == ',' || longName.charAt(len - 1) == '(') {
        len--;
      }
      return longName.substring(0, len) + "...";
    }

    private HyperlinkLabel createLink(String text, @NonNls final String actionId) {
      final HyperlinkLabel label = new HyperlinkLabel(text, Color.BLUE, LightColors.YELLOW, Color.BLUE);
      label.addHyperlinkListener(new HyperlinkListener() {
        @Override
        public void hyperlinkUpdate(final HyperlinkEvent e) {
          if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            performAction(actionId);
          }
        }
      });
      return label;
    }

    /**
     * The event is built on this panel's data context. update runs first, and the action fires
     * only if it leaves the presentation enabled and visible.
     */
    final void performAction(String id) {
      final AnAction action = ActionManager.getInstance().getAction(id);
      final AnActionEvent e = new AnActionEvent(null, DataManager.getInstance().getDataContext(this),
                                                "unknown", action.getTemplatePresentation(), ActionManager.getInstance(), 0);
      action.beforeActionPerformedUpdate(e);
      action.update(e);

      if (e.getPresentation().isEnabled() && e.getPresentation().isVisible()) {
        action.actionPerformed(e);
      }
    }

  }

}
