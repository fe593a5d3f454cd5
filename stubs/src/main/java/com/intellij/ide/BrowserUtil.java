// Stand-in for the IDE host platform: opens a file or address in the desktop's browser; logs it where there is none to show.
package com.intellij.ide;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;

public class BrowserUtil {
  private static final Logger LOG = Logger.getInstance("#com.intellij.ide.BrowserUtil");

  private BrowserUtil() {
  }

  public static void launchBrowser(String url) {
    final Application application = ApplicationManager.getApplication();
    final URI uri = url.contains("://") ? URI.create(url) : new File(url).toURI();
    if (application.isUnitTestMode() || application.isHeadlessEnvironment() || !Desktop.isDesktopSupported()) {
      LOG.info("Open in a browser: " + uri);
      return;
    }
    try {
      Desktop.getDesktop().browse(uri);
    }
    catch (Exception e) {
      LOG.warn("Cannot open " + uri + " in a browser: " + e.getMessage());
    }
  }
}
