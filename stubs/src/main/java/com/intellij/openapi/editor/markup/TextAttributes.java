// Stand-in for the IDE host platform: text colours and font.
package com.intellij.openapi.editor.markup;

import java.awt.Color;

/**
 * Only three colours, fixed when made; the platform class also holds effect and font settings and
 * has setters.
 */
public class TextAttributes {
  private final Color myForegroundColor;
  private final Color myBackgroundColor;
  private final Color myErrorStripeColor;

  public TextAttributes(Color foregroundColor, Color backgroundColor, Color errorStripeColor) {
    myForegroundColor = foregroundColor;
    myBackgroundColor = backgroundColor;
    myErrorStripeColor = errorStripeColor;
  }

  public Color getForegroundColor() {
    return myForegroundColor;
  }

  public Color getBackgroundColor() {
    return myBackgroundColor;
  }

  public Color getErrorStripeColor() {
    return myErrorStripeColor;
  }
}
