// Stand-in for the IDE host platform: the look and feel's colours and small Swing helpers.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Font;
import javax.swing.JTree;
import javax.swing.UIManager;

public class UIUtil {
  private UIUtil() {
  }

  public static Color getSeparatorShadow() {
    return color("Separator.shadow", Color.GRAY);
  }

  public static Color getTreeTextBackground() {
    return color("Tree.textBackground", Color.WHITE);
  }

  public static Color getTreeForeground() {
    return color("Tree.foreground", Color.BLACK);
  }

  public static Color getLabelForeground() {
    return color("Label.foreground", Color.BLACK);
  }

  public static Color getInactiveTextColor() {
    return color("textInactiveText", Color.GRAY);
  }

  public static Color getTableForeground() {
    return color("Table.foreground", Color.BLACK);
  }

  public static Color getTableBackground() {
    return color("Table.background", Color.WHITE);
  }

  public static Color getTableGridColor() {
    return color("Table.gridColor", Color.LIGHT_GRAY);
  }

  public static void setLineStyleAngled(JTree tree) {
    tree.putClientProperty("JTree.lineStyle", "Angled");
  }

  /**
   * The CSS rule that gives HTML text the font and colour of a component.
   */
  public static String displayPropertiesToCSS(Font font, Color foreground) {
    return "body { font-family: " + font.getFamily() + "; font-size: " + font.getSize() + "pt; color: #" +
           Integer.toHexString(foreground.getRGB() & 0xffffff) + "; }";
  }

  /**
   * The HTML fragment as a page whose body is padded left by the given pixels.
   */
  public static String toHtml(String html, int hPadding) {
    return "<html><body style=\"padding-left:" + hPadding + "px\">" + html + "</body></html>";
  }

  private static Color color(String key, Color defaultColor) {
    Color color = UIManager.getColor(key);
    return color != null ? color : defaultColor;
  }
}
