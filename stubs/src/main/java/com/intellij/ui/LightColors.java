// Stand-in for the IDE host platform: light background colours.
package com.intellij.ui;

import java.awt.Color;

public class LightColors {
  public static final Color YELLOW = new Color(0xffffcc);
}
