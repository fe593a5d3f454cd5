/*
 * Builds a small vertical panel for a module's Spork start: a label naming the module, a framework
 * list and a bootstrap check box, whose values are read back through the getters.
 */
package org.jetbrains.plugins.ruby.rails.spork;

import com.intellij.openapi.module.Module;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * The options of a Spork server start: the test framework to serve and whether spork bootstraps
 * its helper first.
 */
public class SporkServerLaunchSettings {
  private final JPanel myContentPane = new JPanel();
  /**
   * Three frameworks in this order; the list selects the first, TEST_UNIT, until the user picks
   * another.
   */
  private final JComboBox myFrameworks =
    new JComboBox(new Object[]{SupportedTestFramework.TEST_UNIT, SupportedTestFramework.RSPEC, SupportedTestFramework.CUCUMBER});
  /**
   * Unchecked unless the user ticks it.
   */
  private final JCheckBox myBootstrap = new JCheckBox(RBundle.message("spork.run.settings.bootstrap"));

  public SporkServerLaunchSettings(@NotNull Module module) {
    myContentPane.setLayout(new BoxLayout(myContentPane, BoxLayout.Y_AXIS));
    myContentPane.add(new JLabel(RBundle.message("spork.run.settings.framework", module.getName())));
    myContentPane.add(myFrameworks);
    myContentPane.add(myBootstrap);
  }

  public JComponent getContentPane() {
    return myContentPane;
  }

  @NotNull
  public SupportedTestFramework getSelectedFramework() {
    // The cast holds because the list holds only these framework values and is not editable.
    return (SupportedTestFramework)myFrameworks.getSelectedItem();
  }

  public boolean performBootstrap() {
    return myBootstrap.isSelected();
  }

  /**
   * Focus goes to the framework list first.
   */
  public JComponent getPreferredFocusedComponent() {
    return myFrameworks;
  }
}
