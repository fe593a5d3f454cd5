/*
 * Tests GemDependency parsing, bounds and version arithmetic, GemRequirement intersection and
 * containment, and the round trip of both through their JDOM state. requirement() builds a
 * requirement the way saved state is read: each spec becomes a dependency's state element added
 * under a REQUIREMENT element, which GemRequirement.create then parses.
 */
package org.jetbrains.plugins.ruby.gem;

import org.junit.Test;

import static org.junit.Assert.*;

// Version rules of dependencies and requirements, and their saved state.
public class GemRulesTest {
  private static GemRequirement requirement(String name, String... specs) {
    final org.jdom.Element state = new org.jdom.Element(GemRequirement.REQUIREMENT);
    for (String spec : specs) {
      state.addContent(GemDependency.create(name, spec).getState());
    }
    return GemRequirement.create(state);
  }

  @Test
  public void boundsAndPessimisticVersions() {
    final GemDependency pessimistic = GemDependency.create("rails", "~> 2.1");
    assertEquals(GemDependency.Bound.LATEST_IN_BRANCH, pessimistic.getBound());
    // ~> 2.1 allows any 2.x at or above 2.1, so 2.9.1 passes and 3.0 does not; ~> 1.2.3 stays
    // below 1.3.
    assertTrue(GemDependency.compareVersions("2.9.1", "2.1", GemDependency.Bound.LATEST_IN_BRANCH));
    assertFalse(GemDependency.compareVersions("3.0", "2.1", GemDependency.Bound.LATEST_IN_BRANCH));
    assertTrue(GemDependency.compareVersions("1.2.9", "1.2.3", GemDependency.Bound.LATEST_IN_BRANCH));
    assertFalse(GemDependency.compareVersions("1.3", "1.2.3", GemDependency.Bound.LATEST_IN_BRANCH));
    // bump gives the upper limit used for ~>, here 1.2.3 to 1.3; succ of 9.9 is 10.0.
    assertEquals("1.3", GemDependency.bump("1.2.3"));
    assertEquals("10.0", GemDependency.succ("9.9"));
    // Trailing zeros are ignored in comparison, and a prerelease such as 1.0.beta sorts below 1.0.
    assertTrue(GemDependency.compareVersions("1.0", "1.0.0", GemDependency.Bound.EQUAL));
    assertTrue(GemDependency.compareVersions("1.0.beta", "1.0", GemDependency.Bound.LESS));
    assertEquals(GemDependency.Bound.EQUAL, GemDependency.create("rails", "2.3.5").getBound());
    // An operator with no version means any version.
    assertTrue(GemDependency.create("rails", ">=").isAny());
    assertEquals("rails (~> 2.1)", pessimistic.getDescription());
    assertEquals("rails (2.3)", GemDependency.create("rails", "= 2.3").getDescription());
  }

  @Test
  public void badVersionSpecsGiveNoDependency() {
    // An unknown operator or a bare word gives null rather than a dependency.
    assertNull(GemDependency.create("rails", "=~ 1"));
    assertNull(GemDependency.create("rails", "latest"));
  }

  @Test
  public void requirementsIntersectAndEat() {
    assertTrue(requirement("rack", ">= 1.0", "< 2.0").canBeSatisfied());
    assertFalse(requirement("rack", ">= 2.0", "< 1.0").canBeSatisfied());
    // ~> 1.2.0 stays below 1.3, so it shares nothing with > 1.5.
    assertFalse(requirement("rack", "~> 1.2.0", "> 1.5").canBeSatisfied());
    // != 1.0 together with <= 1.0 still leaves every version below 1.0.
    assertTrue(requirement("rack", "!= 1.0", "<= 1.0").canBeSatisfied());
    // a requirement eats one whose range holds its own
    assertTrue(requirement("rack", "~> 1.2").canEat(requirement("rack", ">= 1.0")));
    assertFalse(requirement("rack", ">= 1.0").canEat(requirement("rack", "~> 1.2")));
    // Any version holds 1.0, so = 1.0 eats the bare >= requirement.
    assertTrue(requirement("rack", "= 1.0").canEat(requirement("rack", ">=")));
    // The description puts the specs in parentheses right after the name, joined by commas with no
    // space.
    assertEquals("rack(>= 1.0,< 2.0)", requirement("rack", ">= 1.0", "< 2.0").getDescription());
  }

  @Test
  public void statesRoundTrip() {
    // Every field is given a value, so a field lost in the state shows up as inequality or as a
    // wrong getter below.
    final GemDependency dependency = GemDependency.create("rails", "~> 2.3", "http://gems.example.org", "rails/all", true, "abc123", false,
                                                          false, new String[]{"ruby", "jruby"});
    final GemDependency restored = GemDependency.create(dependency.getState());
    assertEquals(dependency, restored);
    assertEquals("rails/all", restored.getLibScript());
    assertFalse(restored.doRequire());
    assertArrayEquals(new String[]{"ruby", "jruby"}, restored.getPlatforms());
    final GemRequirement requirement = requirement("rack", ">= 1.0", "< 2.0");
    assertEquals(requirement, GemRequirement.create(requirement.getState()));
  }
}
