package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

/**
 * How a usage touches a variable.
 */
public enum Access {
  READ,
  WRITE,
  READ_WRITE
}
