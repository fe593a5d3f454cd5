// Stand-in for the IDE host platform: the style and colours of a text fragment.
package com.intellij.ui;

import com.intellij.openapi.util.Comparing;
import java.awt.Color;
import java.awt.Font;

public class SimpleTextAttributes {
  public static final int STYLE_PLAIN = Font.PLAIN;
  public static final int STYLE_BOLD = Font.BOLD;
  public static final int STYLE_ITALIC = Font.ITALIC;
  public static final int STYLE_STRIKEOUT = 0x04;
  public static final int STYLE_WAVED = 0x08;

  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, null);
  /**
   * A fixed grey is used here, whereas the platform takes the theme's inactive text colour for its
   * greyed attributes.
   */
  public static final SimpleTextAttributes GRAYED_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.GRAY);
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes(STYLE_ITALIC, Color.GRAY);
  public static final SimpleTextAttributes ERROR_ATTRIBUTES = new SimpleTextAttributes(STYLE_PLAIN, Color.RED);

  private final int myStyle;
  private final Color myFgColor;
  private final Color myWaveColor;

  public SimpleTextAttributes(int style, Color fgColor) {
    this(style, fgColor, null);
  }

  public SimpleTextAttributes(int style, Color fgColor, Color waveColor) {
    myStyle = style;
    myFgColor = fgColor;
    myWaveColor = waveColor;
  }

  public int getStyle() {
    return myStyle;
  }

  public Color getFgColor() {
    return myFgColor;
  }

  public Color getWaveColor() {
    return myWaveColor;
  }

  public boolean isWaved() {
    return (myStyle & STYLE_WAVED) != 0;
  }

  public int getFontStyle() {
    return myStyle & (STYLE_BOLD | STYLE_ITALIC);
  }

  public boolean equals(Object o) {
    if (!(o instanceof SimpleTextAttributes)) return false;
    SimpleTextAttributes a = (SimpleTextAttributes)o;
    return myStyle == a.myStyle && Comparing.equal(myFgColor, a.myFgColor) && Comparing.equal(myWaveColor, a.myWaveColor);
  }

  public int hashCode() {
    return myStyle;
  }
}
