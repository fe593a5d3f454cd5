/*
 * Checks how RubyVMOptions reads its switches from system properties: the Ruby 1.9 switch
 * overrides the language level when set, and the JIT and bundler switches treat letter case
 * differently.
 */
package org.jetbrains.plugins.ruby;

import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

// Switches read from system properties.
public class RubyVMOptionsTest {
  @After
  public void tearDown() {
    // System properties are JVM-wide, so each one a test sets is cleared after every test.
    System.clearProperty(RubyVMOptions.FORCE_RUBY19);
    System.clearProperty("force.jruby.jit");
    System.clearProperty("ruby.bundler.auto.emulation.disable");
  }

  @Test
  public void ruby19IsForcedOnOrOffElseTakenFromTheLevel() {
    assertTrue(RubyVMOptions.isRuby19Enabled(LanguageLevel.RUBY19));
    assertFalse(RubyVMOptions.isRuby19Enabled(LanguageLevel.RUBY18));
    System.setProperty(RubyVMOptions.FORCE_RUBY19, "true");
    assertTrue(RubyVMOptions.isRuby19Enabled(LanguageLevel.RUBY18));
    System.setProperty(RubyVMOptions.FORCE_RUBY19, "false");
    assertFalse(RubyVMOptions.isRuby19Enabled(LanguageLevel.RUBY19));
    // A value other than true or false, here "yes", leaves the decision to the level, so RUBY19
    // still gives true.
    System.setProperty(RubyVMOptions.FORCE_RUBY19, "yes");
    assertTrue(RubyVMOptions.isRuby19Enabled(LanguageLevel.RUBY19));
  }

  @Test
  public void switchesTakeTheirOwnSpelling() {
    System.setProperty("force.jruby.jit", "TRUE");
    assertFalse(RubyVMOptions.shouldForceJIT());
    System.setProperty("force.jruby.jit", "true");
    assertTrue(RubyVMOptions.shouldForceJIT());
    System.setProperty("ruby.bundler.auto.emulation.disable", "TRUE");
    assertTrue(RubyVMOptions.isAutoBundlerEmulationDisabled());
  }
}
