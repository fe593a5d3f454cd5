package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

/**
 * The command line of a Ruby run as it is being built: the command line itself is kept under
 * COMMAND_LINE_KEY.
 */
public class RubyCommandLineData extends UserDataHolderBase {
  public static final Key<GeneralCommandLine> COMMAND_LINE_KEY = Key.create("RubyCommandLineData.COMMAND_LINE");

  public RubyCommandLineData(GeneralCommandLine commandLine) {
    putUserData(COMMAND_LINE_KEY, commandLine);
  }
}
