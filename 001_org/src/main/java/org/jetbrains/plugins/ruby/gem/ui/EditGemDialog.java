/*
 * Shows one gem's versions as a list of check boxes so the user can pick which versions stay
 * selected, and can also resolve the gems those versions depend on. The constructor builds the
 * panel, then fills the list model from the installed versions plus the passed-in selection,
 * sorted into one set. getSelectedGems later walks that same set alongside the list model, so the
 * two must stay in the same order. Versions that are neither installed nor frozen are marked red
 * and bold through client properties, which the custom check-box list reads back.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Pair;
import com.intellij.ui.CheckBoxList;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.gem.util.GemVersionComparator;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;

public class EditGemDialog extends DialogWrapper {
  /**
   * Client property keys: populateVersions sets them and the check-box list applies them.
   */
  @NonNls
  private static final String COLOR_PROPERTY = "color";
  @NonNls
  private static final String FONT_PROPERTY = "font";

  private CheckBoxList gemList;
  private JPanel centerPanel;
  private JCheckBox autoAddCheckBox;
  private final Sdk sdk;
  private final Module module;
  /**
   * Must hold at least one gem, because its first element supplies both the dialog title and the
   * gem name whose versions are listed.
   */
  private final Collection<GemInfo> selectedGems;
  private DefaultListModel listModel;

  /**
   * Versions in display order, where the n-th element belongs to the n-th check box in listModel.
   */
  private Set<GemInfo> sortedVersions;

  /**
   * initComponents must run before populateVersions because it creates listModel, and init() comes
   * last, once the center panel is filled. An empty selectedGems makes iterator().next() throw
   * NoSuchElementException.
   */
  protected EditGemDialog(Component parent, Sdk sdk, Module module, Collection<GemInfo> selectedGems) {
    super(parent, true);
    this.sdk = sdk;
    this.module = module;
    this.selectedGems = selectedGems;
    initComponents();
    setTitle(RBundle.message("gems.edit.dialog.title", selectedGems.iterator().next().getName()));
    populateVersions();
    init();
  }

  private void populateVersions() {
    final GemInfo selectedGemInfo = selectedGems.iterator().next();
    final List<GemInfo> allInstalledVersions = GemManager.getInstance().getAllGems(sdk, selectedGemInfo.getName());
    // The set orders gems by the reversed version comparator and treats gems that compare equal as
    // one entry. A selected gem that matches an installed version is therefore not added again,
    // and the installed instance added first is kept.
    sortedVersions = new TreeSet<GemInfo>(Collections.reverseOrder(new GemVersionComparator()));
    sortedVersions.addAll(allInstalledVersions);
    sortedVersions.addAll(selectedGems);
    for (GemInfo gemInfo : sortedVersions) {
      final JCheckBox checkBox = new JCheckBox(gemInfo.getVersion());
      // A box starts checked when the selection contains a gem with the same name and version.
      checkBox.setSelected(GemSearchUtil.findGem(selectedGems, gemInfo.getName(), gemInfo.getVersion()) != null);
      // This test uses equals on the installed list, not the comparator used by the set above.
      // Frozen gems never get the warning style.
      if (!allInstalledVersions.contains(gemInfo) && !(gemInfo instanceof FrozenGemInfo)) {
        checkBox.putClientProperty(COLOR_PROPERTY, Color.RED);
        checkBox.putClientProperty(FONT_PROPERTY, Font.BOLD);
      }
      listModel.addElement(checkBox);
    }
  }

  public Pair<Collection<GemInfo>, Collection<GemInfo>> getSelectedGems() {
    final Set<GemInfo> selectedVersions = new HashSet<GemInfo>();
    final Iterator<GemInfo> versions = sortedVersions.iterator();
    // Relies on listModel and sortedVersions having the same length and order, as populateVersions
    // built them. The iterator advances once per row whether or not the box is checked.
    for (int i = 0; i < listModel.size(); i++) {
      final GemInfo gem = versions.next();
      final JCheckBox checkBox = (JCheckBox)listModel.get(i);
      if (checkBox.isSelected()) {
        selectedVersions.add(gem);
      }
    }
    // Stays null when auto-add is off, so the second element of the pair is null rather than an
    // empty set.
    Set<GemInfo> dependentGems = null;
    if (autoAddCheckBox.isSelected()) {
      dependentGems = new HashSet<GemInfo>();
      // Dependencies are resolved against all gems known for the module, starting from the checked
      // versions.
      final GemRequirementsResolver resolver = new GemRequirementsResolver(sdk, GemManager.getAllGems(module), selectedVersions);
      dependentGems.addAll(resolver.resolveDependencies());
    }
    return new Pair<Collection<GemInfo>, Collection<GemInfo>>(selectedVersions, dependentGems);
  }


  @Override
  protected JComponent createCenterPanel() {
    return centerPanel;
  }

  private void createGemList() {
    gemList = new CheckBoxList() {
      @Override
      protected JCheckBox createCheckBox() {
        JCheckBox checkBox = super.createCheckBox();
        Object font = checkBox.getClientProperty(FONT_PROPERTY);
        if (font instanceof Integer) {
          checkBox.setFont(checkBox.getFont().deriveFont((Integer)font));
        } 
        Object color = checkBox.getClientProperty(COLOR_PROPERTY);
        if (color instanceof Color) {
          checkBox.setForeground((Color)color);
        }
          
        return checkBox;
      }
    };
    // The cast assumes the list's model is a DefaultListModel; populateVersions and
    // getSelectedGems work on this field directly.
    listModel = (DefaultListModel)gemList.getModel();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return gemList;
  }


  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void initComponents() {
    createGemList();
    centerPanel = new JPanel();
    centerPanel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    label1.setText("Select gem versions:");
    centerPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                                                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    centerPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                     GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW,
                                                     null, null, null));
    scrollPane1.setViewportView(gemList);
    autoAddCheckBox = new JCheckBox();
    // Auto-add starts enabled, so getSelectedGems resolves dependencies unless the user unchecks
    // it.
    autoAddCheckBox.setSelected(true);
    setTextWithMnemonic(autoAddCheckBox, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.add.dialog.autoadd"));
    centerPanel.add(autoAddCheckBox, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                                                         GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                                                         GridConstraints.SIZEPOLICY_FIXED, null, null, null));
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return centerPanel;
  }


  /**
   * Strips mnemonic markers from the text. An '&' marks the next character as the mnemonic, only
   * the first marker counts, '&&' gives a literal '&', and a trailing '&' is dropped. For example,
   * "Auto &add" sets the text "Auto add", the mnemonic 'a' and the index 5.
   */
  private void setTextWithMnemonic(AbstractButton button, String text) {
    final StringBuffer plainText = new StringBuffer();
    boolean mnemonicFound = false;
    char mnemonic = 0;
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      char ch = text.charAt(i);
      if ('&' == ch) {
        // Skips the marker itself; the character after it is appended below in every case.
        i++;
        if (i == text.length()) {
          break;
        }
        if (!mnemonicFound && '&' != text.charAt(i)) {
          mnemonicFound = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = plainText.length();
        }
      }
      plainText.append(text.charAt(i));
    }
    button.setText(plainText.toString());
    if (mnemonicFound) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
