// Stand-in for the IDE host platform: the GUI designer's empty filler.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
