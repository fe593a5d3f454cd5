package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;

/**
 * Translations of Ruby locale files: a hash of hashes, the locale as the top key.
 */
public class I18nRubyAdapter {
  private I18nRubyAdapter() {
  }

  /**
   * A hash entry of a locale file below the locale key whose value is a translation, not another hash.
   */
  public static boolean isTranslationElement(@NotNull PsiElement element) {
    final PsiFile file = element.getContainingFile();
    return element instanceof RAssoc && PsiTreeUtil.getParentOfType(element, RAssoc.class) != null &&
           LocaleEntry.getEntries(element).isEmpty() && file != null && I18nUtil.isLocaleFile(file);
  }

  /**
   * The keys of the entry and of the hash entries around it, the outermost first, joined by dots: "fr.users.title".
   */
  @NotNull
  public static String getFullKey(@NotNull RAssoc assoc) {
    final StringBuilder key = new StringBuilder(String.valueOf(assoc.getKeyText()));
    for (RAssoc e = PsiTreeUtil.getParentOfType(assoc, RAssoc.class); e != null; e = PsiTreeUtil.getParentOfType(e, RAssoc.class)) {
      key.insert(0, e.getKeyText() + ".");
    }
    return key.toString();
  }
}
