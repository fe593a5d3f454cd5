package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.JBTable;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.Table;
import com.intellij.util.ui.UIUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.html.HTMLEditorKit;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemBackwardDependencyResolver;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.module.DisabledGemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.GemNotifierSettings;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.OutdatedGemsRequirementsNotifier;
import org.jetbrains.plugins.ruby.gem.module.ui.GemRequirementsViewer;
import org.jetbrains.plugins.ruby.gem.ui.provider.EmptyGemProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.GemTableContentProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.ModuleGemContentProvider;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkPatcher;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.utils.RubyUIUtil;

public class GemManagerPanel implements Disposable {
  private JSplitPane splitPane;
  /*package*/ JBTable gemTable;
  private JButton attachButton;
  /*package*/ JButton detachButton;
  private JTextPane errorPane;
  /*package*/ JTextPane descriptionPane;
  /*package*/ JPanel mainPanel;
  private JButton attachOrInstallButton;
  private JButton installButton;
  /*package*/ JButton editButton;
  private JLabel iconLabel;
  private JScrollPane errorScrollPane;
  private JPanel errorPanel;
  private JButton updateButton;
  private JCheckBox notifierCheckBox;
  private JLabel updatingLabel;
  /*package*/ GemTableModel tableModel;
  private RequirementsHolder requirementsHolder;
  private Sdk originalSdk;
  /*package*/ Sdk selectedSdk;
  /*package*/ Module module;
  private Project project;
  private final Function<Object, ModifiableRootModel> modelProvider;
  private boolean sdkSelectedBefore;

  public static GemManagerPanel create(Project project, @Nullable Module module, @Nullable Sdk selectedSdk,
                                       @Nullable Function<Object, ModifiableRootModel> modelProvider) {
    return new GemManagerPanel(project, module, selectedSdk, modelProvider);
  }

  private GemManagerPanel(Project project,
                          @Nullable Module module,
                          @Nullable Sdk selectedSdk,
                          @Nullable Function<Object, ModifiableRootModel> modelProvider) {
    this(project, modelProvider, module);
    originalSdk = selectedSdk;
  }

  private GemManagerPanel(Project project, @Nullable Function<Object, ModifiableRootModel> modelProvider, @Nullable Module module) {
    initComponents();

    requirementsHolder = new RequirementsHolder();

    this.project = project;
    this.modelProvider = modelProvider;
    this.originalSdk = module == null ? null : RubySdkType.findRubySdkForModule(module);
    this.module = module;
    attachButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAddGemDialog(false, false);
      }
    });
    detachButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        removeSelectedGems();
      }
    });
    installButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAddGemDialog(true, false);
      }
    });
    updateButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        showAddGemDialog(true, true);
      }
    });
    editButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        editSelectedGem();
      }
    });
    attachOrInstallButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        attachOrInstallGems();
      }
    });

    descriptionPane.addHyperlinkListener(new BrowserHyperlinkListener());
    descriptionPane.setBorder(BorderFactory.createEtchedBorder());

    HTMLEditorKit errorPaneEditor = new HTMLEditorKit();
    errorPane.setDisabledTextColor(Color.RED);
    errorPaneEditor.getStyleSheet().addRule(UIUtil.displayPropertiesToCSS(iconLabel.getFont(), iconLabel.getForeground()));
    errorPane.setEditorKit(errorPaneEditor);
    errorPane.setContentType("text/html");
    errorPane.addHyperlinkListener(new BrowserHyperlinkListener());
    errorScrollPane.setBorder(null);
    notifierCheckBox.setSelected(!GemNotifierSettings.getInstance().isDisabled);
    updatingLabel.setVisible(false);

    RubyUIUtil.makeSplitterSettingsExternalizable(splitPane, GemManagerPanel.class.getCanonicalName() + "2", this);

    initGemTable();
  }

  public JPanel getMainPanel() {
    return mainPanel;
  }

  public void setSelectedSdk(final Sdk selectedSdk) {
    this.selectedSdk = selectedSdk;
    final Application application = ApplicationManager.getApplication();
    final ModalityState state = ModalityState.current();
    final boolean isEdt = application.isDispatchThread();
    final Runnable action = new Runnable() {
      public void run() {
        updatingLabel.setVisible(isEdt && sdkSelectedBefore);
        sdkSelectedBefore = true;

        final Runnable callback = new Runnable() {
          public void run() {
            if (!getMainPanel().isVisible()) {
              return;
            }
            GemManager.getInstance().refresh(selectedSdk);
            if (!application.isHeadlessEnvironment()) {
              updateGems();
            }
            updatingLabel.setVisible(false);
          }
        };

        if (selectedSdk != null) {
          application.executeOnPooledThread(new Runnable() {
            public void run() {
              RubySdkPatcher.getInstance(project).prepareGemRootsAndRefresh(Collections.singleton(selectedSdk), callback, state);
            }
          });
        }
        else {
          callback.run();
        }
      }
    };

    if (isEdt) {
      action.run();
    }
    else {
      application.invokeLater(action, ModalityState.stateForComponent(getMainPanel()));
    }
  }

  public void updateGems() {
    GemTableContentProvider provider;
    if (module != null) {
      final ModifiableRootModel modifiableModel = getModifiableModel(module);
      provider = new ModuleGemContentProvider(modifiableModel);
    }
    else {
      provider = EmptyGemProvider.EMPTY_GEM_PROVIDER;
    }
    tableModel.setContentProvider(provider);
    gemTable.putClientProperty("Sdk", selectedSdk);
    gemTable.repaint();

    List<GemInfo> invalidGems = tableModel.getInvalidGems(selectedSdk);
    Set<GemRequirement> unsatisfied = GemUiUtil.getUnsatisfiedDependencies(selectedSdk, tableModel, module, requirementsHolder.getRequirements(), false);
    boolean gemManagerValid = GemManager.getInstance().isRegistered(selectedSdk);
    final VirtualFile homeDir = selectedSdk != null ? selectedSdk.getHomeDirectory() : null;
    final boolean hasValidHome = homeDir != null && homeDir.isValid();
    if (selectedSdk != null) {
      if (invalidGems.size() > 0 || unsatisfied.size() > 0 || !gemManagerValid || !hasValidHome) {
        String text = GemUiUtil.buildInvalidGemsText(invalidGems, unsatisfied, selectedSdk != null ? selectedSdk.getName() : null, gemManagerValid, hasValidHome);
        errorPane.setText(text);
        errorPane.setCaretPosition(0);
        iconLabel.setIcon(RailsIcons.ERROR_ICON);
        errorPanel.setVisible(true);
        attachOrInstallButton.setVisible(gemManagerValid && hasValidHome);
      }
      else {
        errorPanel.setVisible(false);
      }
    }
    else {
      errorPanel.setVisible(false);
      attachOrInstallButton.setVisible(false);
    }
    attachButton.setEnabled(hasValidHome && gemManagerValid);
    installButton.setEnabled(hasValidHome && gemManagerValid);
    updateButton.setEnabled(hasValidHome && gemManagerValid);
    final Container container = errorPanel.getParent();
    if (container != null) {
      ((JComponent)container).revalidate();
      container.repaint();
    }
  }

  public void dispose() {
  }

  public boolean isModified() {
    return tableModel.isModified() || tableModel.hasUpdatableGems(selectedSdk) || selectedSdk != originalSdk || (notifierCheckBox.isSelected() == GemNotifierSettings.getInstance().isDisabled);
  }

  public void apply() {
    apply(null);
  }

  public void apply(@Nullable final ModifiableRootModel modifiableRootModel) {
    final List<GemInfo> addedGems = tableModel.getAddedGems();
    final List<GemInfo> removedGems = tableModel.getRemovedGems();
    saveNotifierSettings();
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        if (module != null) {
          ModifiableRootModel model = modifiableRootModel;
          if (model == null) {
            model = getModifiableModel(module);
          }

          applyGemChanges(addedGems, removedGems, selectedSdk, model);
          GemRequirementsHolder.getInstance(module).updateRequirements(requirementsHolder.getRequirements(), null, model, true);
          requirementsHolder.reset();
          tableModel.setContentProvider(new ModuleGemContentProvider(model));
          tableModel.reset();
          GemRequirementsHolder.getInstance(module).checkForOutdated(model);
        }
        GemManager.getInstance().flushLibrariesIfNeeded();
      }
    });

    originalSdk = selectedSdk;
    updateGems();
  }

  private void saveNotifierSettings() {
    GemNotifierSettings.getInstance().isDisabled = !notifierCheckBox.isSelected();
    if (module == null) {
      return;
    }
    OutdatedGemsRequirementsNotifier.getInstance(module).updateEditors();
  }

  private static void applyGemChanges(final List<GemInfo> addedGems, final List<GemInfo> removedGems, final Sdk selectedSdk, ModifiableRootModel modifiableModel) {
    GemManager.getInstance().refresh(selectedSdk);
    GemManager.addGemsToModule(modifiableModel, addedGems);
    GemManager.removeGemsFromModule(modifiableModel, removedGems);
    GemManager.updateInvalidGems(modifiableModel, selectedSdk);
    commitModel(modifiableModel);
  }

  @Nullable
  private ModifiableRootModel getModifiableModel(@Nullable Module module) {
    if (module == null) return null;
    return modelProvider == null ? GemModificationUtil.getModuleModifiableModel(module) : modelProvider.fun(null);
  }

  private static void commitModel(ModifiableRootModel modifiableModel) {
    GemModificationUtil.commitModuleModifiableModel(modifiableModel);
  }

  public void reset() {
    if (module == null) {
      module = RModuleUtil.getModuleWithRubySupport(project); // default to opened project
    }
    final String text = RBundle.message(module != null ? "gems.panel.attach.gems" : "gems.panel.list.gems");
    attachButton.setText(text);
    tableModel.reset();
    gemTable.getSelectionModel().clearSelection();
    descriptionPane.setText("&nbsp;");
    selectedSdk = originalSdk;
    requirementsHolder.reset();
    updateGems();
  }

  private void removeSelectedGems() {
    int[] selectedRows = gemTable.getSelectedRows();
    final Set<GemInfo> toRemove = new HashSet<GemInfo>();
    for (int selectedRow : selectedRows) {
      final List<GemInfo> duplicates = tableModel.getGemVersions(selectedRow);
      toRemove.addAll(duplicates);
    }
    int choice = Messages.showYesNoCancelDialog(mainPanel, RBundle.message("gems.removing.remove.dependencies"),
                                                RBundle.message("gems.removing.gems"), Messages.getQuestionIcon());
    if (Messages.CANCEL == choice) {
      return;
    }
    if (Messages.YES == choice) {
      selectedRows = addDependentRows(selectedRows, toRemove);
    }
    if (!confirmGemRemoval(toRemove)) {
      for (GemInfo deleted : toRemove) {
        requirementsHolder.removeRequirement(deleted);
      }
      tableModel.remove(selectedRows);
      updateGems();
    }
  }

  private int[] addDependentRows(int[] selectedRows, Set<GemInfo> toRemove) {
    final List<GemInfo> gemsToDelete = GemSearchUtil.getFullGems(selectedSdk, toRemove);
    final List<GemInfo> allGems = GemSearchUtil.getFullGems(selectedSdk, tableModel.getAllGems());
    GemRequirementsResolver resolver = new GemRequirementsResolver(null, allGems, gemsToDelete);
    final Set<GemInfo> dependencies = resolver.resolveDependencies();
    // what the gems staying attached need stays too
    final List<GemInfo> staying = new ArrayList<GemInfo>();
    for (GemInfo gem : allGems) {
      if (GemSearchUtil.findGem(gemsToDelete, gem.getName(), null) == null && GemSearchUtil.findGem(dependencies, gem.getName(), null) == null) {
        staying.add(gem);
      }
    }
    final Set<GemInfo> needed = new GemRequirementsResolver(null, allGems, staying).resolveDependencies();
    List<GemInfo> gems = Arrays.asList(tableModel.getFirstGems());
    Set<Integer> idxs = new HashSet<Integer>();
    for (int i : selectedRows) {
      idxs.add(i);
    }
    for (GemInfo gemInfo : dependencies) {
      GemInfo found = GemSearchUtil.findGem(gems, gemInfo.getName(), null);
      if (found != null && GemSearchUtil.findGem(needed, gemInfo.getName(), null) == null) {
        idxs.add(gems.indexOf(found));
        toRemove.add(found);
      }
    }
    int[] res = new int[idxs.size()];
    Iterator<Integer> iterator = idxs.iterator();
    for (int index = 0; index < idxs.size(); index++) {
      res[index] = iterator.next();
    }
    return res;
  }

  private boolean confirmGemRemoval(Set<GemInfo> toRemove) {
    if (toRemove.isEmpty()) return false;
    boolean result = false;

    Collection<GemInfo> allGems = tableModel.getAllGems();
    final List<GemInfo> staying = new ArrayList<GemInfo>(allGems);
    staying.removeAll(toRemove);
    Set<GemInfo> dependent = new HashSet<GemInfo>();
    Set<GemInfo> railsGems = new HashSet<GemInfo>();

    for (GemInfo removed: toRemove) {
      if ("rails".equals(removed.getName())) {
        railsGems.add(removed);
      }
      dependent.addAll(GemBackwardDependencyResolver.getDependentGems(selectedSdk, allGems, staying, removed, true));
    }

    for (GemInfo removed : toRemove) {
      dependent.remove(removed);
    }
    Set<GemInfo> allRailsGems = new HashSet<GemInfo>();
    boolean isFrozen = false;
    for (GemInfo gem : allGems) {
      if ("rails".equals(gem.getName())) {
        allRailsGems.add(gem);
        if (gem instanceof FrozenGemInfo) {
          isFrozen = true;
        }
      }
    }

    if (railsGems.size() > 0 && railsGems.size() == allRailsGems.size() && !isFrozen && RailsUtil.isRailsSupportEnabledIn(module)) {
      result = Messages.YES != Messages.showYesNoDialog(mainPanel,
                                             RBundle.message("gems.removing.rails.gem.from.rails.module"), RBundle.message("gems.removing.rails.gem"),
                                             Messages.getWarningIcon());
    }
    else if (dependent.size() > 0) {
      final String message = buildDependenciesMessage(dependent);
      result = Messages.YES != Messages.showYesNoDialog(mainPanel, message, RBundle.message("gems.removing.gems"), Messages.getWarningIcon());
    }
    return result;
  }

  private static String buildDependenciesMessage(Set<GemInfo> dependent) {
    StringBuilder builder = new StringBuilder();
    for (GemInfo gem : dependent) {
      builder.append("  ").append(gem.getName()).append(" (v. ").append(gem.getVersion()).append(")\n");
    }
    return RBundle.message("gems.removing.dependencies", builder.toString());
  }

  private void editSelectedGem() {
    int[] selectedRows = gemTable.getSelectedRows();
    assert selectedRows.length == 1;
    GemManager.getInstance().refresh(selectedSdk);

    final List<GemInfo> duplicates = tableModel.getGemVersions(selectedRows[0]);
    final EditGemDialog dialog = new EditGemDialog(mainPanel, selectedSdk, module, duplicates);
    dialog.show();
    if (dialog.isOK()) {
      Pair<Collection<GemInfo>, Collection<GemInfo>> gems = dialog.getSelectedGems();
      Set<GemInfo> toUninstall = new HashSet<GemInfo>();
      for (GemInfo duplicate : duplicates) {
        GemInfo info = GemSearchUtil.findGem(gems.first, duplicate.getName(), duplicate.getVersion());
        if (info == null) {
          toUninstall.add(duplicate);

          if (gems.second != null) {
            Collection<GemInfo> deps = getRemovableDependencies(duplicate);
            for (GemInfo dep : deps) {
              toUninstall.add(dep);
            }
          }
        }
      }
      if (!confirmGemRemoval(toUninstall)) {
        for (GemInfo deleted : toUninstall) {
          requirementsHolder.removeRequirement(deleted);
        }
        tableModel.edit(tableModel.getGem(selectedRows[0]), gems.first);
        Collection<GemInfo> changed = gems.second;
        if (changed != null && !changed.isEmpty()) {
          tableModel.add(changed);
        }
        updateGems();
      }
    }
  }

  private void showAddGemDialog(boolean installable, boolean isUpdate) {
    if (!installable || isUpdate) {
      GemManager.getInstance().refresh(selectedSdk);
    }
    AddGemDialog dialog = new AddGemDialog(selectedSdk, project, module, tableModel.getAllGems(), installable, isUpdate);
    dialog.show();

    if (dialog.isOK()) {
      if (module != null) {
        Collection<GemInfo> selectedGems = dialog.getSelectedGems();

        for (GemInfo selectedGem : selectedGems) {
          Collection<GemInfo> gems = tableModel.remove(selectedGem.getName());
          requirementsHolder.removeRequirement(selectedGem);
          if (dialog.isDependenciesSelected()) {
            final Collection<GemInfo> removableDependencies = collectRemovableDependencies(gems);
            for (GemInfo dependency : removableDependencies) {
              tableModel.remove(dependency.getName());
              requirementsHolder.removeRequirement(dependency);
            }
          }
        }

        for (GemInfo gemInfo : selectedGems) {
          requirementsHolder.addRequirement(gemInfo, dialog.isLatestSelected());
        }

        tableModel.add(selectedGems);
        updateGems();
      }
    }

    dialog.cleanGems();
  }

  private Collection<GemInfo> collectRemovableDependencies(Collection<GemInfo> gems) {
    Collection<GemInfo> toDelete = new HashSet<GemInfo>();
    for (GemInfo gem : gems) {
      toDelete.addAll(getRemovableDependencies(gem));
    }
    return toDelete;
  }

  private Collection<GemInfo> getRemovableDependencies(GemInfo gem) {
    Collection<GemInfo> removable = new HashSet<GemInfo>();
    List<GemInfo> allGems = tableModel.getAllGems();
    for (GemDependency dependency : gem.getDependencies()) {
      GemInfo found = GemSearchUtil.findGem(allGems, dependency);
      if (found != null &&
          GemBackwardDependencyResolver.getDependentGems(selectedSdk, allGems, Collections.<GemInfo>emptyList(), found, true).isEmpty()) {
        removable.add(found);
      }
    }
    return removable;
  }

  private void attachOrInstallGems() {
    assert selectedSdk != null && module != null;
    final List<GemInfo> invalidGems = tableModel.getInvalidGems(selectedSdk);
    List<GemRequirement> requirements = ContainerUtil.map(invalidGems, new Function<GemInfo, GemRequirement>() {
      public GemRequirement fun(GemInfo gemInfo) {
        return GemRequirement.asRequirement(gemInfo, true);
      }
    });
    final Set<GemRequirement> dependencies = GemUiUtil.getUnsatisfiedDependencies(selectedSdk, tableModel, module, requirementsHolder.getRequirements(), true);
    requirements.addAll(dependencies);
    if (!requirements.isEmpty()) {
      final GemRequirementsViewer viewer = new GemRequirementsViewer(module, requirements);
      viewer.show();
      if (viewer.getExitCode() == DialogWrapper.OK_EXIT_CODE) {
        final Collection<GemRequirement> selectedRequirements = viewer.getSelectedRequirements();
        final Map<GemDependency, String> errors = new HashMap<GemDependency, String>();
        ApplicationManager.getApplication().runWriteAction(new Runnable() {
          public void run() {
            ModifiableRootModel model = getModifiableModel(module);
            assert model != null;
            GemManager.getInstance(model.getSdk()).installOrAttachGems(module, selectedRequirements, errors, dependencies, model);
            commitModel(model);
          }
        });
        DisabledGemRequirementsHolder.disableNotInstalledIfNeeded(requirements, selectedRequirements, module, viewer.stopWarnings());
        GemUiUtil.showInstallErrors(project, errors);
      }
    }
    updateGems();
  }

  private void initGemTable() {
    tableModel = GemUiUtil.customizeGemTable(gemTable);
    gemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) {
          return;
        }
        ListSelectionModel selectionModel = gemTable.getSelectionModel();
        int selectedCount = gemTable.getSelectedRowCount();
        boolean singleSelected = selectedCount == 1;
        detachButton.setEnabled(gemTable.getSelectedRows().length > 0);
        editButton.setEnabled(singleSelected);
        if (singleSelected) {
          int row = selectionModel.getMinSelectionIndex();
          List<GemInfo> gems = tableModel.getGemVersions(row);
          GemInfo gem = gems.get(0);
          descriptionPane.setText(gem.getNameSummary());
          descriptionPane.setCaretPosition(0);
        }
      }
    });
  }

  private void createErrorPane() {
    errorPane = new JTextPane() {
      public void setBounds(int x, int y, int width, int height) {
        int parentWidth = ((JComponent)getParent()).getWidth();
        width = parentWidth > width ? parentWidth : width; // keep the pane at least as wide as its viewport
        super.setBounds(x, y, width, height);
      }
    };
  }

  private void initComponents() {
    $$$setupUI$$$();
  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createErrorPane();
    final JPanel rootPanel;
    rootPanel = new JPanel();
    mainPanel = rootPanel;
    rootPanel.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JSplitPane split;
    split = new JSplitPane();
    splitPane = split;
    split.setOrientation(0);
    rootPanel.add(split, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, new Dimension(200, 200), null, null));
    final JPanel tablePanel;
    tablePanel = new JPanel();
    tablePanel.setLayout(new BorderLayout(0, 0));
    split.setLeftComponent(tablePanel);
    final JScrollPane tableScrollPane;
    tableScrollPane = new JBScrollPane();
    tablePanel.add(tableScrollPane, BorderLayout.CENTER);
    final Table table;
    table = new Table();
    gemTable = table;
    table.setPreferredScrollableViewportSize(new Dimension(-1, -1));
    table.setAutoResizeMode(2);
    table.setEnabled(true);
    tableScrollPane.setViewportView(table);
    final JPanel buttonsPanel;
    buttonsPanel = new JPanel();
    buttonsPanel.setLayout(new GridLayoutManager(6, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    tablePanel.add(buttonsPanel, BorderLayout.EAST);
    final JButton attach;
    attach = new JButton();
    attachButton = attach;
    setButtonText(attach, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.attach.gems"));
    buttonsPanel.add(attach, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton detach;
    detach = new JButton();
    detachButton = detach;
    setButtonText(detach, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.detach.gems"));
    detach.setEnabled(false);
    buttonsPanel.add(detach, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final Spacer buttonsSpacer;
    buttonsSpacer = new Spacer();
    buttonsPanel.add(buttonsSpacer, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JButton install;
    install = new JButton();
    installButton = install;
    setButtonText(install, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.install.gems"));
    buttonsPanel.add(install, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton edit;
    edit = new JButton();
    editButton = edit;
    setButtonText(edit, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.edit.gems"));
    edit.setEnabled(false);
    buttonsPanel.add(edit, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton update;
    update = new JButton();
    updateButton = update;
    setButtonText(update, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.update.gems"));
    buttonsPanel.add(update, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JPanel bottomPanel;
    bottomPanel = new JPanel();
    bottomPanel.setLayout(new BorderLayout(0, 0));
    split.setRightComponent(bottomPanel);
    final JBScrollPane descriptionScrollPane;
    descriptionScrollPane = new JBScrollPane();
    descriptionScrollPane.setPreferredSize(new Dimension(10, 10));
    descriptionScrollPane.setBackground(UIManager.getColor("Panel.background"));
    descriptionScrollPane.setMinimumSize(new Dimension(10, 10));
    descriptionScrollPane.setMaximumSize(new Dimension(10, 10));
    bottomPanel.add(descriptionScrollPane, BorderLayout.CENTER);
    descriptionScrollPane.setBorder(BorderFactory.createTitledBorder(null, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.ui.common.description"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    final JTextPane description;
    description = new JTextPane();
    descriptionPane = description;
    description.setBackground(UIManager.getColor("EditorPane.background"));
    description.setEnabled(true);
    description.setEditable(false);
    description.setContentType("text/html");
    description.putClientProperty("JEditorPane.honorDisplayProperties", new Boolean(true));
    descriptionScrollPane.setViewportView(description);
    final JPanel statusPanel;
    statusPanel = new JPanel();
    statusPanel.setLayout(new BorderLayout(0, 0));
    bottomPanel.add(statusPanel, BorderLayout.SOUTH);
    final JPanel errors;
    errors = new JPanel();
    errorPanel = errors;
    errors.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
    errors.setVisible(true);
    statusPanel.add(errors, BorderLayout.NORTH);
    final JLabel icon;
    icon = new JLabel();
    iconLabel = icon;
    icon.setText("");
    errors.add(icon, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JButton attachOrInstall;
    attachOrInstall = new JButton();
    attachOrInstallButton = attachOrInstall;
    setButtonText(attachOrInstall, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.attach.or.install"));
    errors.add(attachOrInstall, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane errorScroll;
    errorScroll = new JBScrollPane();
    errorScrollPane = errorScroll;
    errorScroll.setVerticalScrollBarPolicy(21);
    errorScroll.setHorizontalScrollBarPolicy(31);
    errors.add(errorScroll, new GridConstraints(0, 1, 2, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(300, -1), new Dimension(300, -1)));
    final JTextPane error;
    error = this.errorPane;
    error.setBackground(UIManager.getColor("Label.background"));
    error.setEnabled(false);
    error.setEditable(false);
    error.setContentType("text/html");
    error.putClientProperty("JEditorPane.honorDisplayProperties", new Boolean(true));
    errorScroll.setViewportView(error);
    final Spacer errorSpacer;
    errorSpacer = new Spacer();
    errors.add(errorSpacer, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    final JCheckBox notifier;
    notifier = new JCheckBox();
    notifierCheckBox = notifier;
    setButtonText(notifier, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.panel.enable.gems.notifier"));
    statusPanel.add(notifier, BorderLayout.CENTER);
    final JLabel updating;
    updating = new JLabel();
    updatingLabel = updating;
    updating.setVisible(false);
    updating.setText("Updating...");
    statusPanel.add(updating, BorderLayout.EAST);
  }

  /*
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return mainPanel;
  }

  private void setButtonText(AbstractButton button, String text) {
    StringBuffer result = new StringBuffer();
    boolean haveMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) break;
        if (!haveMnemonic && text.charAt(i) != '&') {
          haveMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = result.length();
        }
      }
      result.append(text.charAt(i));
    }
    button.setText(result.toString());
    if (haveMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  private class RequirementsHolder {
    private Set<GemRequirement> requirements = new HashSet<GemRequirement>();

    public Collection<GemRequirement> getRequirements() {
      return Collections.unmodifiableCollection(requirements);
    }

    public void addRequirement(GemInfo gem, boolean anyVersion) {
      for (GemRequirement gemRequirement : requirements) {
        if (gemRequirement.isSatisfied(gem)) {
          return;
        }
      }

      requirements.add(GemRequirement.asRequirement(gem, anyVersion));
    }

    public void removeRequirement(GemInfo gem) {
      GemRequirement[] copy = requirements.toArray(new GemRequirement[requirements.size()]);
      for (GemRequirement requirement : copy) {
        if (gem.getName().equals(requirement.getName())) {
          requirements.remove(requirement);
        }
      }
    }

    public void reset() {
      Module currentModule = module;
      requirements.clear();
      if (currentModule != null) {
        Collections.addAll(requirements, GemRequirementsHolder.getInstance(currentModule).getManualRequirements());
      }
    }
  }
}
