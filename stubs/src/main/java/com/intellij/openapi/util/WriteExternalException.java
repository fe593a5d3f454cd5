// Stand-in for the IDE host platform: settings that cannot be stored.
package com.intellij.openapi.util;

public class WriteExternalException extends Exception {
  public WriteExternalException(String message) {
    super(message);
  }
}
