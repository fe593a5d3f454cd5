// Stand-in for the IDE host platform: a named kind of element inside a node.
package com.intellij.diagram;

import javax.swing.Icon;

public class DiagramCategory {
  private final String myName;

  public DiagramCategory(String name, Icon icon, boolean enabledByDefault) {
    myName = name;
  }

  public String getName() {
    return myName;
  }
}
