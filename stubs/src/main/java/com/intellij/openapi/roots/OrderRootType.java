// Stand-in for the IDE host platform: the kinds of roots of a library.
package com.intellij.openapi.roots;

public class OrderRootType {
  public static final OrderRootType CLASSES = new OrderRootType("CLASSES");
  public static final OrderRootType SOURCES = new OrderRootType("SOURCES");

  private final String myName;

  private OrderRootType(String name) {
    myName = name;
  }

  public String name() {
    return myName;
  }
}
