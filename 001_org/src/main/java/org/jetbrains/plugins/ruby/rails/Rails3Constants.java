/*
 * Holds fixed Rails 3 strings: script paths, subcommand names, file and folder names, and an SDK
 * name. The NonNls marks keep these literal values out of localization checks.
 */
package org.jetbrains.plugins.ruby.rails;

import java.io.File;

import org.jetbrains.annotations.NonNls;

public class Rails3Constants {

  private Rails3Constants() {
  }

  // scripts related
  @NonNls
  public static final String RAILS_SCRIPT = "script/rails";

  // generate scripts
  @NonNls
  public static final String GENERATE = "generate";

  /**
   * GENERATE3_SCRIPT, SERVER3_SCRIPT and CONSOLE3_SCRIPT all equal RAILS_SCRIPT, since one script
   * takes GENERATE, SERVER or CONSOLE as its subcommand.
   */
  @NonNls
  public static final String GENERATE3_SCRIPT = "script/rails";

  @NonNls
  public static final String GENERATE_PARAM_SKIP_TEST_UNIT_FILES = "--skip-test-unit";

  // server scripts
  @NonNls
  public static final String SERVER = "server";

  @NonNls
  public static final String SERVER3_SCRIPT = "script/rails";

  // console scripts
  @NonNls
  public static final String CONSOLE = "console";

  @NonNls
  public static final String CONSOLE3_SCRIPT = "script/rails";

  // files
  @NonNls
  public static final String APPLICATION_RB = "application.rb";

  @NonNls
  public static final String APPLICATION_CLASS = "Application";

  /**
   * The path is built with the platform separator, so on Unix this entry is
   * "/config/application.rb".
   */
  public static final String[] RAILS3_MARKER_FILES = {File.separatorChar + "config" + File.separatorChar + APPLICATION_RB};

  @NonNls
  public static final String MAILERS_FOLDER = "mailers";

  @NonNls
  public static final String MAILERS_PATH = "app/mailers";


  //SDK
  @NonNls
  public static final String SDK_ACTIVE_MODEL = "active_model";
}
