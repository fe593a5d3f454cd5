// Stand-in for the IDE host platform: the standard file types.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.PlainTextLanguage;

public class StdFileTypes {
  public static final LanguageFileType PLAIN_TEXT = new LanguageFileType(PlainTextLanguage.INSTANCE) {
    public String getName() {
      return "PLAIN_TEXT";
    }

    public String getDescription() {
      return "Plain text";
    }

    public String getDefaultExtension() {
      return "txt";
    }
  };
}
