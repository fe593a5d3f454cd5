package org.jetbrains.plugins.ruby.ruby;

import org.jetbrains.plugins.ruby.RubyVMOptions;

/**
 * Interpreter arguments that run a Ruby script with unbuffered output, so a console sees each line at once.
 */
public class RubyUtil {
  // the script is the first argument after these
  public static final String[] SYNC_IO_ARGUMENTS =
    arguments(RubyVMOptions.getSyncIoArgsProperty(), "-e", "$stdout.sync=true;$stderr.sync=true;load($0=ARGV.shift)");
  // irb.bat on Windows is a batch file that starts a Ruby script named after it
  public static final String[] SYNC_IO_IRB_WIN_ARGUMENTS =
    arguments(RubyVMOptions.getIrbWinSyncIoArgsProperty(), "-e", "$stdout.sync=true;$stderr.sync=true;load($0=ARGV.shift.sub(/\\.bat$/, ''))");

  private RubyUtil() {
  }

  // a property's value, split at blanks, takes the place of the default arguments
  private static String[] arguments(String property, String... defaults) {
    return property != null ? property.trim().split("\\s+") : defaults;
  }
}
