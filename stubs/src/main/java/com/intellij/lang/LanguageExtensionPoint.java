// Stand-in for the IDE host platform: an extension given for one language (plugin.xml attributes language and implementationClass).
package com.intellij.lang;

public class LanguageExtensionPoint {
  public String language;
  public String implementationClass;
}
