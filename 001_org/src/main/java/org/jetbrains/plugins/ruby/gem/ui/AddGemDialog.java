/*
 * Lets the user pick gems for a module's gem table. The constructor builds the candidates once.
 * When not installable, they are the SDK's gems missing from the table. When installable, they
 * come from querying the gem sources with ".*" and are kept only if the SDK lacks them; for an
 * update, a version must also be newer than every table version of the same gem. Each candidate
 * and its checkbox are added in the same order, so index i names the same gem in both.
 * getSelectedGems reads the checkboxes, installs gems if installable, adds dependencies when that
 * box is checked, and caches the result until cleanGems.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.CheckBoxList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.text.VersionComparatorUtil;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;

/**
 * Chooses gems for a module's gem table: to attach, the SDK's gems that the table lacks; to install, the gems of the
 * gem sources, installed into the SDK once chosen; to update, the newer versions there of the table's gems.
 */
public class AddGemDialog extends DialogWrapper {
  private final Sdk mySdk;
  private final Project myProject;
  private final Module myModule;
  private final Collection<GemInfo> myTableGems;
  private final boolean myInstallable;
  /**
   * Kept in step with myList's model: entry i is the gem of checkbox i.
   */
  private final List<GemInfo> myCandidates = new ArrayList<GemInfo>();
  private final CheckBoxList myList = new CheckBoxList();
  /**
   * The ampersand is removed because a plain JCheckBox would show it as text.
   */
  private final JCheckBox myDependenciesCheckBox = new JCheckBox(RBundle.message("gems.add.dialog.autoadd").replace("&", ""), true);
  private final JCheckBox myLatestCheckBox = new JCheckBox(RBundle.message("gems.add.dialog.latest.requirement"));
  /**
   * Null until getSelectedGems first computes it; cleanGems sets it back to null.
   */
  private Collection<GemInfo> mySelectedGems;

  public AddGemDialog(@Nullable Sdk sdk, Project project, @Nullable Module module, Collection<GemInfo> tableGems, boolean installable,
                      boolean isUpdate) {
    super(project, true);
    mySdk = sdk;
    myProject = project;
    myModule = module;
    myTableGems = tableGems;
    myInstallable = installable;
    // When installable and without an SDK there is nothing to query, so the list starts empty.
    final Collection<GemInfo> gems = !installable ? GemManager.getInstance().getAllGems(sdk)
                                     : sdk != null ? GemRunner.query(project, sdk, null, null, ".*") : new ArrayList<GemInfo>();
    for (GemInfo gem : gems) {
      // For an update where the table holds rake 0.8.7, a source rake 0.9.2 missing from the SDK
      // is offered, rake 0.8.3 is not, and a gem absent from the table is not offered either.
      if (installable ? GemSearchUtil.findGem(sdk, gem.getName(), gem.getVersion()) == null && (!isUpdate || isNewer(gem))
                      : !tableGems.contains(gem)) {
        myCandidates.add(gem);
        ((DefaultListModel)myList.getModel()).addElement(new JCheckBox(gem.getName() + " " + gem.getVersion()));
      }
    }
    setTitle(RBundle.message(isUpdate ? "gems.add.dialog.title.update" : installable ? "gems.add.dialog.title.install" : "gems.add.dialog.title.attach"));
    setOKButtonText(RBundle.message(installable ? "gems.add.dialog.install" : "gems.add.dialog.attach"));
    // init comes after the candidates, title and button text are set, so createCenterPanel builds
    // the panel around the filled list.
    init();
  }

  // a version newer than all the table holds of that gem
  private boolean isNewer(GemInfo gem) {
    boolean inTable = false;
    for (GemInfo tableGem : myTableGems) {
      if (tableGem.getName().equals(gem.getName())) {
        inTable = true;
        // A table version at least as new rules the candidate out; VersionComparatorUtil compares
        // numerically, so table 1.2 against candidate 1.10 still lets 1.10 through.
        if (VersionComparatorUtil.compare(tableGem.getVersion(), gem.getVersion()) >= 0) {
          return false;
        }
      }
    }
    return inTable;
  }

  protected JComponent createCenterPanel() {
    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(new JBScrollPane(myList), BorderLayout.CENTER);
    final JPanel options = new JPanel(new GridLayout(2, 1));
    options.add(myDependenciesCheckBox);
    options.add(myLatestCheckBox);
    panel.add(options, BorderLayout.SOUTH);
    return panel;
  }

  public JComponent getPreferredFocusedComponent() {
    return myList;
  }

  /**
   * The gems checked, with what they need when dependencies are chosen; gems to install are installed first, and
   * what fails is shown.
   */
  public Collection<GemInfo> getSelectedGems() {
    // Computed once, so gems are installed only on the first call until cleanGems resets the
    // cache.
    if (mySelectedGems == null) {
      final List<GemInfo> checked = new ArrayList<GemInfo>();
      for (int i = 0; i < myCandidates.size(); i++) {
        // Each checkbox is read at the same index as its candidate.
        if (((JCheckBox)myList.getModel().getElementAt(i)).isSelected()) {
          checked.add(myCandidates.get(i));
        }
      }
      final Set<GemInfo> result = new LinkedHashSet<GemInfo>();
      if (myInstallable) {
        final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
        // Failures are collected in errors and shown after installing.
        result.addAll(GemInstallUtil.installGems(mySdk, myModule, checked, isDependenciesSelected(), false, errors));
        if (!errors.isEmpty()) {
          GemUiUtil.showInstallErrors(myProject, errors);
        }
      }
      else {
        result.addAll(checked);
      }
      if (isDependenciesSelected()) {
        // Dependencies are resolved against the table's gems for everything chosen so far; the
        // LinkedHashSet keeps the chosen gems first and skips any that equal ones already present.
        result.addAll(new GemRequirementsResolver(mySdk, myTableGems, new ArrayList<GemInfo>(result)).resolveDependencies());
      }
      mySelectedGems = result;
    }
    return mySelectedGems;
  }

  public boolean isDependenciesSelected() {
    return myDependenciesCheckBox.isSelected();
  }

  /**
   * Whether the requirements kept for the gems ask for any version rather than those chosen.
   */
  public boolean isLatestSelected() {
    return myLatestCheckBox.isSelected();
  }

  public void cleanGems() {
    myCandidates.clear();
    mySelectedGems = null;
  }
}
