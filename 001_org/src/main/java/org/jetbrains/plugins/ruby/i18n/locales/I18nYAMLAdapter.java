package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Translations of YAML locale files.
 */
public class I18nYAMLAdapter {
  private I18nYAMLAdapter() {
  }

  /**
   * An entry of a locale file below the locale key whose value is a translation, not more keys.
   */
  public static boolean isTranslationElement(@NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    return element instanceof YAMLKeyValue && element.getParent() instanceof YAMLKeyValue &&
           LocaleEntry.getEntries(element).isEmpty() && file != null && I18nUtil.isLocaleFile(file);
  }
}
