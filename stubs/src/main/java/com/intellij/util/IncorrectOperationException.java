// Stand-in for the IDE host platform: an operation that cannot be done on an element.
package com.intellij.util;

public class IncorrectOperationException extends RuntimeException {
  public IncorrectOperationException(String message) {
    super(message);
  }
}
