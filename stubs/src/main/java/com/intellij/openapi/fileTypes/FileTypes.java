// Stand-in for the IDE host platform: the built-in file types.
package com.intellij.openapi.fileTypes;

public interface FileTypes {
  LanguageFileType PLAIN_TEXT = StdFileTypes.PLAIN_TEXT;
}
