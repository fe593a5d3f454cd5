/*
 * Shows a modal dialog that lists gem requirements as check boxes so the user can choose which to
 * install, plus one extra check box for whether to stop warnings. The constructor first builds the
 * Swing layout, which creates the list and its model. It then optionally drops requirements that
 * another one subsumes, sorts the rest by description and adds one check box per requirement in
 * that order. Each check box starts ticked unless the project's disabled-requirements holder marks
 * it disabled for this module. getSelectedRequirements relies on list position i matching
 * requirements.get(i).
 */
package org.jetbrains.plugins.ruby.gem.module.ui;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.CheckBoxList;
import com.intellij.ui.CheckBoxListListener;
import com.intellij.ui.ListSpeedSearch;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.containers.Convertor;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.module.DisabledGemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;

public class GemRequirementsViewer extends DialogWrapper implements CheckBoxListListener {
  private JPanel panel;
  private CheckBoxList checkBoxList;
  private JCheckBox stopWarningsCheckBox;
  final List<GemRequirement> requirements;
  DefaultListModel listModel;
  private final Module module;
  private final boolean filterRedundant;

  public GemRequirementsViewer(Module module, Collection<GemRequirement> requirements) {
    this(module, requirements, true);
  }

  public GemRequirementsViewer(Module module, Collection<GemRequirement> requirements, boolean filterRedundant) {
    super(module.getProject(), true);
    this.module = module;
    this.filterRedundant = filterRedundant;
    // Must run before addCheckBoxes: it calls createCheckBoxList, which sets checkBoxList and
    // listModel, so adding boxes earlier would find listModel null.
    $$$setupUI$$$();

    this.requirements = new ArrayList<GemRequirement>(filterRedundant ? removeRedundant(requirements) : requirements);
    // Sorting happens before any check box is added, which keeps model index and requirements
    // index aligned for getSelectedRequirements.
    Collections.sort(this.requirements, new Comparator<Object>() {
      @Override
      public int compare(Object o, Object o1) {
        return ((GemRequirement) o).getDescription().compareTo(((GemRequirement) o1).getDescription());
      }
    });
    addCheckBoxes();
    setTitle(RBundle.message("gems.add.dialog.title.install"));
    setOKButtonText(RBundle.message("gems.add.dialog.install"));
    // DialogWrapper.init builds the dialog and asks createCenterPanel for its content, so panel
    // must already exist here.
    init();
  }

  @Override
  public JComponent getPreferredFocusedComponent() {
    return checkBoxList;
  }

  /**
   * Returns a set, so equal requirements collapse into one, and any requirement that some other,
   * unequal requirement canEat is removed. Eaters come from the input, so a requirement already
   * removed can still remove others; with A eating B and B eating C, both B and C go.
   */
  private static Collection<GemRequirement> removeRedundant(final Collection<GemRequirement> requirements) {
    final Set<GemRequirement> result = new HashSet<GemRequirement>(requirements);
    for (GemRequirement requirement : requirements) {
      // Iterates a fresh array snapshot of result so that removing from the set inside the loop
      // does not disturb the iteration.
      for (GemRequirement cur : result.toArray(new GemRequirement[result.size()])) {
        // The equality check keeps a requirement from removing itself or an equal one.
        if (!requirement.equals(cur) && requirement.canEat(cur)) {
          result.remove(cur);
        }
      }
    }
    return result;
  }


  private void addCheckBoxes() {
    final GemRequirementsHolder gemsHolder = GemRequirementsHolder.getInstance(module);
    DisabledGemRequirementsHolder disabledGemsHolder = DisabledGemRequirementsHolder.getInstance(module.getProject());
    for (GemRequirement requirement : requirements) {
      final JCheckBox checkBox = new JCheckBox(getCheckBoxText(gemsHolder, requirement));
      checkBox.setSelected(!disabledGemsHolder.isDisabled(module, requirement));
      // Top text position keeps the box aligned with the first line when the text wraps to two
      // HTML lines.
      checkBox.setVerticalTextPosition(SwingConstants.TOP);
      listModel.addElement(checkBox);
    }
  }

  /**
   * Plain description when the holder reports no source (null); otherwise HTML with the source in
   * grey on a second line.
   */
  private static String getCheckBoxText(final GemRequirementsHolder gemsHolder, final GemRequirement requirement) {
    String text = requirement.getDescription();
    final String source = gemsHolder.getFirstSource(requirement);
    if (source != null) {
      text = "<html><body>" + text + "<br> <font color=\"aaaaaa\">(" + source + ")</font></body></html>";
    }
    return text;
  }


  protected JComponent createCenterPanel() {
    return panel;
  }


  private void createCheckBoxList() {
    checkBoxList = new CheckBoxList(this);
    // The cast relies on CheckBoxList using a DefaultListModel; this field is the store that
    // addCheckBoxes fills and getSelectedRequirements reads.
    listModel = (DefaultListModel) checkBoxList.getModel();
    checkBoxList.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    // Speed search matches typed text against each check box's text, which for entries with a
    // source is the HTML string, markup included.
    new ListSpeedSearch(checkBoxList, new Convertor<Object, String>() {
      public String convert(Object o) {
        JCheckBox checkBox = (JCheckBox) o;
        return checkBox.getText();
      }
    });
  }


  /**
   * Reads each box by index and maps it back to requirements.get(i); the result is a HashSet, so
   * the sorted order is not kept.
   */
  public Collection<GemRequirement> getSelectedRequirements() {
    final Set<GemRequirement> resultSet = new HashSet<GemRequirement>();
    for (int i = 0; i < requirements.size(); i++) {
      if (((JCheckBox) listModel.get(i)).isSelected()) {
        resultSet.add(requirements.get(i));
      }
    }
    return resultSet;
  }

  /**
   * Reflects the bottom check box, which setupUI ticks by default.
   */
  public boolean stopWarnings() {
    return stopWarningsCheckBox.isSelected();
  }


  /**
   * Empty on purpose in effect: selection is read on demand rather than tracked on each change.
   */
  public void checkBoxSelectionChanged(int i, boolean b) {
  }


  /**
   * Method generated by IntelliJ IDEA GUI Designer
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createCheckBoxList();
    panel = new JPanel();
    // Three rows in one column: label at row 0, the growing scroll pane with the list at row 1,
    // the stop-warnings box at row 2.
    panel.setLayout(new GridLayoutManager(3, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
    final JLabel label1 = new JLabel();
    this.setLabelWithMnemonic(label1, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.requirements.not.installed"));
    panel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JCheckBox checkBox2 = new JCheckBox();
    stopWarningsCheckBox = checkBox2;
    checkBox2.setSelected(true);
    this.setButtonWithMnemonic(checkBox2, ResourceBundle.getBundle("org/jetbrains/plugins/ruby/RBundle").getString("gems.requirements.disable.unselected"));
    panel.add(checkBox2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    final JScrollPane scrollPane1 = new JBScrollPane();
    panel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
    scrollPane1.setViewportView(checkBoxList);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return panel;
  }

  /**
   * Removes '&' markers from text; the first '&' before a non-'&' character marks the mnemonic,
   * whose index is the character's position in the stripped text. "Save &As" gives "Save As" with
   * 'A' at index 5. "A&&B" gives "A&B" with no mnemonic, and a trailing '&' is dropped.
   */
  private void setLabelWithMnemonic(final JLabel label, final String text) {
    final StringBuffer buffer = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    label.setText(buffer.toString());
    if (hasMnemonic) {
      label.setDisplayedMnemonic(mnemonic);
      label.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }

  /**
   * Same parsing as setLabelWithMnemonic, applied to a button through setMnemonic and
   * setDisplayedMnemonicIndex.
   */
  private void setButtonWithMnemonic(final AbstractButton button, final String text) {
    final StringBuffer buffer = new StringBuffer();
    boolean hasMnemonic = false;
    char mnemonic = '\0';
    int mnemonicIndex = -1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '&') {
        i++;
        if (i == text.length()) {
          break;
        }
        if (!hasMnemonic && text.charAt(i) != '&') {
          hasMnemonic = true;
          mnemonic = text.charAt(i);
          mnemonicIndex = buffer.length();
        }
      }
      buffer.append(text.charAt(i));
    }
    button.setText(buffer.toString());
    if (hasMnemonic) {
      button.setMnemonic(mnemonic);
      button.setDisplayedMnemonicIndex(mnemonicIndex);
    }
  }
}
