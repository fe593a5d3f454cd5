package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.i18n.I18nUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * A locale file under the locales folder: a YAML file or a Ruby file with one hash, whose top key is the locale and
 * whose nested keys, joined by dots, lead to the translations.
 */
public class LocaleEntry {
  private final PsiFile myFile;
  private final String myLocale;
  private final List<String> myKeys;

  private LocaleEntry(@NotNull PsiFile file, @NotNull String locale, @NotNull List<String> keys) {
    myFile = file;
    myLocale = locale;
    myKeys = keys;
  }

  /**
   * A file with no top key takes its locale from its path under the locales root: "de" for de.yml or de/users.yml.
   */
  @NotNull
  public static LocaleEntry create(@NotNull PsiFile file, @NotNull String localesRootPath) {
    final List<PsiElement> roots = getEntries(file instanceof RFile ? findHash(file) : file);
    final List<String> keys = new ArrayList<String>();
    if (!roots.isEmpty()) {
      collectKeys(roots.get(0), "", keys);
      return new LocaleEntry(file, I18nUtil.getKeyText(roots.get(0)), keys);
    }
    final VirtualFile virtualFile = file.getVirtualFile();
    final String path = virtualFile != null ? virtualFile.getPath().substring(localesRootPath.length() + 1) : file.getName();
    return new LocaleEntry(file, path.split("[/.]")[0], keys);
  }

  @NotNull
  public PsiFile getFile() {
    return myFile;
  }

  @NotNull
  public String getLocale() {
    return myLocale;
  }

  /**
   * The keys of the translations, without the locale: "users.index.title".
   */
  @NotNull
  public List<String> getAllKeys() {
    return myKeys;
  }

  private static void collectKeys(PsiElement entry, String prefix, List<String> keys) {
    for (PsiElement child : getEntries(entry)) {
      final String key = prefix + I18nUtil.getKeyText(child);
      if (getEntries(child).isEmpty()) {
        keys.add(key);
      }
      else {
        collectKeys(child, key + ".", keys);
      }
    }
  }

  /**
   * The entries of a YAML file or entry, of a Ruby hash, or of the hash that is the value of a Ruby hash entry.
   */
  @NotNull
  static List<PsiElement> getEntries(@Nullable PsiElement element) {
    final PsiElement hash = element instanceof RAssoc ? ((RAssoc)element).getValue() : element;
    final List<PsiElement> entries = new ArrayList<PsiElement>();
    if (hash != null && (hash instanceof RAssocList || !(element instanceof RAssoc))) {
      for (PsiElement child : hash.getChildren()) {
        if (child instanceof YAMLKeyValue || child instanceof RAssoc) {
          entries.add(child);
        }
      }
    }
    return entries;
  }

  // the first hash of a Ruby file, the outermost one
  @Nullable
  private static PsiElement findHash(PsiElement element) {
    for (PsiElement child : element.getChildren()) {
      final PsiElement hash = child instanceof RAssocList ? child : findHash(child);
      if (hash != null) {
        return hash;
      }
    }
    return null;
  }
}
