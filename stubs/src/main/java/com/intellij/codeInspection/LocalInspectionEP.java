// Stand-in for the IDE host platform: a local inspection registered for a language.
package com.intellij.codeInspection;

public class LocalInspectionEP {
  public String language;
  public String implementationClass;
}
