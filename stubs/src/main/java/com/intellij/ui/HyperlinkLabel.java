// Stand-in for the IDE host platform: a label whose text, or icon, works as a link: a click tells the hyperlink listeners.
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HyperlinkLabel extends JLabel {
  private final List<HyperlinkListener> myListeners = new CopyOnWriteArrayList<HyperlinkListener>();
  private final Color myTextColor;

  public HyperlinkLabel(String text, Color textForegroundColor, Color textBackgroundColor, Color textEffectColor) {
    myTextColor = textForegroundColor;
    setBackground(textBackgroundColor);
    setHyperlinkText(text);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        for (HyperlinkListener listener : myListeners) {
          listener.hyperlinkUpdate(new HyperlinkEvent(HyperlinkLabel.this, HyperlinkEvent.EventType.ACTIVATED, null));
        }
      }
    });
  }

  public void setHyperlinkText(String text) {
    setForeground(myTextColor);
    setText("<html><u>" + text + "</u></html>");
  }

  /**
   * This does nothing, and a click anywhere on the label fires. The platform's label fires only on
   * its text, or also on the icon when this is set.
   */
  public void setUseIconAsLink(boolean useIconAsLink) {
  }

  public void setIcon(Icon icon) {
    super.setIcon(icon);
  }

  public void addHyperlinkListener(HyperlinkListener listener) {
    myListeners.add(listener);
  }
}
