// Stand-in for the IDE host platform: the result of a write command.
package com.intellij.openapi.application;

public class Result<T> {
  protected T myResult;

  public T getResult() {
    return myResult;
  }

  public final void setResult(T result) {
    myResult = result;
  }
}
