// Stand-in for the IDE host platform: exception helpers.
package com.intellij.util;

import com.intellij.openapi.diagnostic.Logger;
import java.io.PrintWriter;
import java.io.StringWriter;
import org.jetbrains.annotations.Nullable;

public class ExceptionUtil {
  private ExceptionUtil() {
  }

  /**
   * The stack trace as text; logged too when a logger is given.
   */
  public static String getUserStackTrace(Throwable t, @Nullable Logger logger) {
    StringWriter writer = new StringWriter();
    t.printStackTrace(new PrintWriter(writer));
    if (logger != null) logger.info(t);
    return writer.toString();
  }
}
