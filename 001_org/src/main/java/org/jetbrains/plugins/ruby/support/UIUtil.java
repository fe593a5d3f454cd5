/*
 * Formats text for Swing components that render HTML, wrapping it in a body styled with the label
 * font's family, or sans-serif when the look and feel defines no label font.
 */
package org.jetbrains.plugins.ruby.support;

import javax.swing.UIManager;
import java.awt.Font;

import org.jetbrains.annotations.NotNull;

public class UIUtil {
  private UIUtil() {
  }

  /**
   * The text as HTML in the font of labels.
   */
  @NotNull
  public static String wrapToHtmlWithLabelFont(@NotNull String text) {
    final Font font = UIManager.getFont("Label.font");
    return "<html><body style=\"font-family: " + (font != null ? font.getFamily() : "sans-serif") + "\">" + text + "</body></html>";
  }
}
