package com.intellij.persistence;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.psi.PsiElement;
import java.util.List;
import javax.swing.Icon;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Offers the consoles that can run the query at an element.
 */
public abstract class PersistenceConsoleProvider {
  public static final ExtensionPointName<PersistenceConsoleProvider> EP_NAME = ExtensionPointName.create("com.intellij.persistence.consoleProvider");

  @NotNull
  public abstract List<Runner> getRunners(@NotNull PsiElement element, @Nullable Editor editor);

  /**
   * A console that can run the query, maybe after a choice among its options.
   */
  public interface Runner extends Runnable {
    String getDisplayName();

    Icon getIcon();

    boolean isAlreadyRunning();

    @Nullable
    PopupStep<?> getOptionsStep();
  }
}
