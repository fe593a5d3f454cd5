package org.jetbrains.plugins.ruby.utils;

/**
 * Which edition of the host the plugin runs in.
 */
public class BundleUtil {
  private BundleUtil() {
  }

  /**
   * Whether the host is the Ruby-only edition, where the texts say "project" for "module". The
   * plugin is loaded by a general host here.
   */
  public static boolean isInRubyMine() {
    return false;
  }
}
