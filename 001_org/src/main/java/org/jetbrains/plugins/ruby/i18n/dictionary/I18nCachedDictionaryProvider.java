/*
 * Rebuilds a module's dictionary through I18nUtil.createDictionary and returns it with the locales
 * directory as its cache dependency, so changes to that directory invalidate it.
 */
package org.jetbrains.plugins.ruby.i18n.dictionary;

import com.intellij.openapi.module.Module;
import com.intellij.psi.util.CachedValueProvider;

import org.jetbrains.plugins.ruby.i18n.I18nUtil;

public class I18nCachedDictionaryProvider implements CachedValueProvider<I18nDictionary> {
    private final Module module;

    public I18nCachedDictionaryProvider(final Module module) {
        this.module = module;
    }

    @Override
    public Result<I18nDictionary> compute() {
        final I18nDictionary dictionary = I18nUtil.createDictionary(module);
        return new Result<I18nDictionary>(dictionary, dictionary.getLocalesFolder());
    }
}
