/*
 * Offers a single gem for installation from the IDE. When triggered it needs an open project and a
 * Ruby SDK, shows QuickInstallGemDialog with every version gathered so far, and on confirmation
 * passes one dependency built from the chosen version to GemInstallUtil.installGems inside a write
 * action. The version list starts with the gem's own version and grows through addVersion, so
 * candidate versions should be added before the action runs; the dialog gets them sorted by
 * COMPARATOR.
 */
package org.jetbrains.plugins.ruby.gem.gem.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.RubyIcons;

public class GemInstallAction extends AnAction {
  private final GemInfo gem;
  private final Collection<String> versions;
  private boolean forceInstall;
  /**
   * Orders versions newest first by reversing VersionComparatorUtil, so "2.10" sorts ahead of
   * "2.9".
   */
  public static final Comparator<String> COMPARATOR = Collections.reverseOrder(new Comparator<String>() {
    public int compare(String o1, String o2) {
      return VersionComparatorUtil.compare(o1, o2);
    }
  });

  public GemInstallAction(final GemInfo gemInfo) {
    this(gemInfo, true);

  }

  /**
   * forceInstall is passed unchanged to installGems; the one-argument constructor sets it to true.
   */
  public GemInstallAction(final GemInfo gemInfo, boolean forceInstall) {
    super("Install " + gemInfo.getName(), null, RubyIcons.RUBY_ICON);
    gem = gemInfo;
    versions = new ArrayList<String>();
    versions.add(gem.getVersion());
    this.forceInstall = forceInstall;
  }

  public void actionPerformed(AnActionEvent event) {
    final DataContext dataContext = event.getDataContext();

    final Project project = LangDataKeys.PROJECT.getData(dataContext);
    if (project == null) {
      return;
    }
    
    final Sdk sdk = QuickInstallGemAction.getSdk(dataContext);
    if (sdk == null) {
      QuickInstallGemAction.showNoSdkError();
      return;
    }

    // The TreeSet both sorts the versions and drops any that COMPARATOR treats as equal, so adding
    // the same version twice shows it once.
    Set<String> versionSet = new TreeSet<String>(COMPARATOR);
    versionSet.addAll(versions);

    final Module module = RModuleUtil.getModule(dataContext);
    final QuickInstallGemDialog dialog = new QuickInstallGemDialog(project, module, gem, versionSet);
    dialog.show();

    if (dialog.isOK()) {
      final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
      // Only the name, chosen version and URL come from the gem; the remaining arguments are
      // fixed.
      final GemDependency dependency = GemDependency.create(gem.getName(), dialog.getVersion(), gem.getUrl(), null, false, null, true, false, null);
      ApplicationManager.getApplication().runWriteAction(new Runnable() {
        @Override
        public void run() {
          GemInstallUtil.installGems(sdk, module, Collections.singleton(dependency), null,
                                     dialog.installDependencies(), dialog.generateDocs(), dialog.attachAfterInstall(), forceInstall, true, errors);
        }
      });
    }
  }

  
  public String getGemName() {
    return gem.getName();
  }

  public GemInfo getGem() {
    return gem;
  }

  /**
   * Only the version of gemInfo is kept; its name and URL are not used, so it should describe the
   * same gem as this action.
   */
  public void addVersion(GemInfo gemInfo) {
    versions.add(gemInfo.getVersion());
  }
}
