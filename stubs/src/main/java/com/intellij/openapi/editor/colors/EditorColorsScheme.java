// Stand-in for the IDE host platform: an editor colour scheme: the look and feel's colours and the monospaced font.
package com.intellij.openapi.editor.colors;

import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.util.ui.UIUtil;
import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

public class EditorColorsScheme {
  private static final Map<String, TextAttributes> ourAttributes = new HashMap<String, TextAttributes>();

  static {
    ourAttributes.put("SEARCH_RESULT_ATTRIBUTES", new TextAttributes(null, new Color(0xCCCCFF), new Color(0x0000FF)));
    ourAttributes.put("DIFF_INSERTED", new TextAttributes(null, new Color(0xBAEEBA), new Color(0x62AA62)));
  }

  public TextAttributes getAttributes(TextAttributesKey key) {
    return ourAttributes.get(key.getExternalName());
  }

  public Color getColor(ColorKey key) {
    // Every key gives light gray here, while the platform's scheme gives each key its own colour.
    return Color.LIGHT_GRAY;
  }

  public Color getDefaultBackground() {
    return UIUtil.getTableBackground();
  }

  public Color getDefaultForeground() {
    return UIUtil.getTableForeground();
  }

  public Font getFont(EditorFontType fontType) {
    return new Font(Font.MONOSPACED, fontType.ordinal(), 12);
  }
}
