/*
 * Tests MergingCommandLineArgumentsProvider, which combines leading arguments, a base provider's
 * arguments and trailing arguments, and joins the base provider's environment with overrides. It
 * also covers what it does when the base provider is null, and its splitter for quoted argument
 * strings.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.openapi.projectRoots.Sdk;
import org.junit.Test;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.*;

// Run arguments and environment combined from a base provider and overrides.
public class MergingCommandLineArgumentsProviderTest {
  /**
   * A stub base provider with no SDK that does not pass parent variables; its arguments come from
   * the merging class's own string splitter.
   */
  private static RubyCommandLineArgumentsProvider base(final String arguments, final Map<String, String> envs) {
    return new RubyCommandLineArgumentsProvider() {
      public Sdk getSdk() {
        return null;
      }

      public void disableParametersActions() {
      }

      public String[] getArguments() {
        return MergingCommandLineArgumentsProvider.stringToArguments(arguments);
      }

      public boolean passParentEnvs() {
        return false;
      }

      public Map<String, String> getAdditionalEnvs() {
        return envs;
      }
    };
  }

  @Test
  public void argumentsAndEnvsAreMerged() {
    final Map<String, String> baseEnvs = new HashMap<String, String>();
    baseEnvs.put("RAILS_ENV", "test");
    baseEnvs.put("HOME", "/home/a");
    final Map<String, String> overriding = new HashMap<String, String>();
    overriding.put("RAILS_ENV", "production");

    final MergingCommandLineArgumentsProvider provider = new MergingCommandLineArgumentsProvider(
      new String[]{"-e"}, base("script.rb \"two words\" 3", baseEnvs), new String[]{"--trace"}, overriding, null);

    // The leading arguments come first, then the base arguments, then the trailing ones, and "two
    // words" stays one argument without its quotes.
    assertEquals(Arrays.asList("-e", "script.rb", "two words", "3", "--trace"), Arrays.asList(provider.getArguments()));
    // The override replaces the base value for the same key, while a key found only in the base is
    // kept.
    assertEquals("production", provider.getAdditionalEnvs().get("RAILS_ENV"));
    assertEquals("/home/a", provider.getAdditionalEnvs().get("HOME"));
    // With a base provider present, its false answer is used.
    assertFalse(provider.passParentEnvs());
  }

  @Test
  public void withoutBaseProvider() {
    final MergingCommandLineArgumentsProvider provider =
      new MergingCommandLineArgumentsProvider(null, null, new String[]{"install"}, null, null);
    // With no base, only the trailing arguments remain, parent variables are passed, and no
    // environment map is made.
    assertEquals(Arrays.asList("install"), Arrays.asList(provider.getArguments()));
    assertTrue(provider.passParentEnvs());
    assertNull(provider.getAdditionalEnvs());
    // The six-argument constructor with every argument null does not pass parent variables, unlike
    // the five-argument one.
    assertFalse(new MergingCommandLineArgumentsProvider(null, null, null, null, null, null).passParentEnvs());
  }

  @Test
  public void collectsQuotedArguments() {
    // Runs of spaces separate arguments and are otherwise dropped, spaces inside quotes are kept,
    // and \" inside quotes becomes a plain quote.
    assertEquals(Arrays.asList("a", "b c", "say \"hi\""),
                 MergingCommandLineArgumentsProvider.collectArguments("  a \"b c\"  \"say \\\"hi\\\"\" "));
  }
}
