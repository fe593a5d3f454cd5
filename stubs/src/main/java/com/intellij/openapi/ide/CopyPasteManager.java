// Stand-in for the IDE host platform: the clipboard.
package com.intellij.openapi.ide;

import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;

public class CopyPasteManager {
  private static final CopyPasteManager ourInstance = new CopyPasteManager();

  public static CopyPasteManager getInstance() {
    return ourInstance;
  }

  public void setContents(Transferable content) {
    // Keeps no copy history, unlike the platform.
    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(content, null);
  }
}
