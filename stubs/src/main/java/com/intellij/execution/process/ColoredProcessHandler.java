// Stand-in for the IDE host platform: a process handler that hands each chunk of output to textAvailable, where a
// subclass may colour it; by default it goes to the listeners.
package com.intellij.execution.process;

import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Key;
import org.jetbrains.annotations.Nullable;

import java.nio.charset.Charset;

public class ColoredProcessHandler extends OSProcessHandler {
  public ColoredProcessHandler(Process process, String commandLine, @Nullable Charset charset) {
    super(process, commandLine, charset);
  }

  public void notifyTextAvailable(String text, Key outputType) {
    textAvailable(text, outputType);
  }

  protected void textAvailable(String text, Key outputType) {
    super.notifyTextAvailable(text, outputType);
  }

  /**
   * The colours of a key in this host's colour scheme: its default colours.
   */
  @Nullable
  public static TextAttributes getByKey(TextAttributesKey key) {
    return key.getDefaultAttributes();
  }
}
