// Stand-in for the IDE host platform: shows help topics: there is no help here, the topic is logged.
package com.intellij.openapi.help;

import com.intellij.openapi.diagnostic.Logger;

public class HelpManager {
  private static final Logger LOG = Logger.getInstance("#com.intellij.openapi.help.HelpManager");
  private static final HelpManager ourInstance = new HelpManager();

  public static HelpManager getInstance() {
    return ourInstance;
  }

  public void invokeHelp(String id) {
    LOG.info("Help topic: " + id);
  }
}
