// Stand-in for the IDE host platform: an intention registered on com.intellij.intentionAction, by its class name.
package com.intellij.codeInsight.intention;

public class IntentionActionBean {
  public String className;
  public String category;
}
