package com.intellij.persistence.database.console;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.persistence.run.ScriptModel;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the script model of a console file of a dialect.
 */
public abstract class ScriptModelFactory {
  public static final ExtensionPointName<ScriptModelFactory> EP_NAME = ExtensionPointName.create("com.intellij.persistence.scriptModelFactory");

  @Nullable
  public abstract ScriptModel getScriptModel(PsiFile file);
}
