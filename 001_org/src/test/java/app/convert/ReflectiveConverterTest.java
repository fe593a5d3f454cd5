/*
 * Exercises ReflectiveConverter on BigDecimal: a round trip through fromString and toString,
 * conversion with Config.noCache set, the message for an unparsable string, and loading a class
 * name that does not exist.
 */
package app.convert;

import org.junit.After;
import org.junit.Test;

import java.math.BigDecimal;

import static org.junit.Assert.*;

// Strings to objects of a type with a String constructor, and back.
public class ReflectiveConverterTest {
  @After
  public void tearDown() {
    // Config.noCache is static, so it is reset after every test to keep one test's setting from
    // reaching the next.
    Config.noCache = false;
  }

  @Test
  public void convertsBothWays() {
    final ReflectiveConverter converter = new ReflectiveConverter(BigDecimal.class);
    assertTrue(converter.canConvert(BigDecimal.class));
    assertEquals(new BigDecimal("1.50"), converter.fromString("1.50"));
    // 1.50 keeps its scale of two both ways, which BigDecimal.equals requires.
    assertEquals("1.50", converter.toString(new BigDecimal("1.50")));
  }

  @Test
  public void convertsWithCachingOff() {
    Config.noCache = true;
    assertEquals(new BigDecimal("2"), new ReflectiveConverter(BigDecimal.class).fromString("2"));
  }

  @Test
  public void badInputIsNamed() {
    try {
      new ReflectiveConverter(BigDecimal.class).fromString("one");
      fail();
    }
    catch (IllegalArgumentException e) {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Could not deserialize one "));
    }
  }

  @Test(expected = NoClassDefFoundError.class)
  public void missingClassIsAnError() {
    ReflectiveConverter.loadClass("no.such.Type");
  }
}
