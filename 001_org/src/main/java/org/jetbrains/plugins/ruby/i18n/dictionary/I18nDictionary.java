/*
 * A read-only view of a module's translations: all locales, keys and entries, lookups from key to
 * locales or entries and from locale to entries, and the folder they came from.
 */
package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.psi.PsiDirectory;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;

public interface I18nDictionary {
    @NotNull
    Collection<String> getAllKeys();

    @NotNull
    Collection<String> getAllLocales();

    @NotNull
    Collection<LocaleEntry> getAllLocaleEntries();

    @NotNull
    Set<String> getLocalesByKey(final String key);

    @NotNull
    Collection<LocaleEntry> getLocaleEntriesByKey(final String key);

    @NotNull
    Collection<LocaleEntry> getLocaleEntriesByLocale(final String locale);
    /**
     * May be null, because createDictionary returns null here when the module has no locales root.
     */
    PsiDirectory getLocalesFolder();
}
