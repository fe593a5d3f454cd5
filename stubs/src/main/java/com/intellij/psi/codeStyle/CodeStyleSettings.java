// Stand-in for the IDE host platform: the code style options that formatters read, with their default values.
package com.intellij.psi.codeStyle;

public class CodeStyleSettings {
  public int INDENT_SIZE = 2;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public boolean KEEP_LINE_BREAKS = true;
  public int KEEP_BLANK_LINES_IN_DECLARATIONS = 2;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
  public boolean SPACE_WITHIN_BRACES = false;
  public boolean ALIGN_MULTILINE_PARAMETERS = true;
  public boolean ALIGN_GROUP_FIELD_DECLARATIONS = false;
}
