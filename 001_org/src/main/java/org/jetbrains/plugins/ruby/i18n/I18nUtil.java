/*
 * Finds a module's locale folder, collects the YAML and Ruby files under it as LocaleEntry
 * objects, and indexes them into an in-memory I18nDictionary keyed by locale and by translation
 * key. The folder search checks a system-property override first, then a Rails app's
 * config/locales, and then an "i18n" or "locales" child of a content root. getDictionary caches
 * the dictionary per module through CachedValuesManager, and I18nCachedDictionaryProvider calls
 * createDictionary whenever the cache is rebuilt. The remaining helpers test whether a file lies
 * under the locales root, build a key prefix from a Rails view's path, and read the key, value and
 * full key from YAML key-value or Ruby association elements.
 */
package org.jetbrains.plugins.ruby.i18n;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.CachedValuesManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nCachedDictionaryProvider;
import org.jetbrains.plugins.ruby.i18n.dictionary.I18nDictionary;
import org.jetbrains.plugins.ruby.i18n.locales.I18nRubyAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.I18nYAMLAdapter;
import org.jetbrains.plugins.ruby.i18n.locales.LocaleEntry;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class I18nUtil {
    private static final String LOCALES_FOLDER_NAME = "locales";
    private static final String I18N_FOLDER_NAME = "i18n";

    /**
     * Returns false when the file has no module, the module has no locales root, or the file has
     * no virtual file; the false argument to isAncestor also lets the root itself match.
     */
    public static boolean isLocaleFile(@NotNull final PsiFile file) {
        final VirtualFile localesRoot =
                getLocalesRoot(ModuleUtil.findModuleForPsiElement(file));
        if (localesRoot == null) {
            return false;
        }
        final VirtualFile virtualFile = file.getVirtualFile();
        return virtualFile != null && VfsUtil.isAncestor(localesRoot, virtualFile, false);
    }

    /**
     * Returns locales root
     *
     * @param module Module
     * @return locales root VirtualFile
     */
    @Nullable
    public static VirtualFile getLocalesRoot(@Nullable final Module module) {
        if (module == null) {
            return null;
        }

        final String overridePath = System.getProperty(RubyVMOptions.I18N_LOCALES_FOLDER);
        // The override is tried before any other rule; every content root is checked in order, and
        // the first one with a child of that name wins.
        if (overridePath != null) {
            VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
            for (VirtualFile root : roots) {
                final VirtualFile localesPath = root.findChild(overridePath);
                if (localesPath != null) {
                    return localesPath;
                }
            }
        }

        final RailsApp rApp = RailsApp.fromModule(module);
        if (rApp != null) {
            final VirtualFile configRoot = rApp.getConfigRoot();
            // When the module is a Rails app with a config root, the result of this lookup is
            // returned even if it is null, so the content-root search below does not run.
            if (configRoot != null) {
                return configRoot.findChild(LOCALES_FOLDER_NAME);
            }
        }

        // Try to find an "i18n" or "locales" folder in the content roots
        VirtualFile[] roots = ModuleRootManager.getInstance(module).getContentRoots();
        // Within each content root "i18n" is preferred over "locales", and content roots are tried
        // in order.
        for (VirtualFile root : roots) {
            final VirtualFile localesPath = root.findChild(I18N_FOLDER_NAME);
            if (localesPath != null) {
                return localesPath;
            }

            final VirtualFile localesPathLocale = root.findChild(LOCALES_FOLDER_NAME);
            if (localesPathLocale != null) {
                return localesPathLocale;
            }
        }

        return null;
    }

    /**
     * Returns all locale entries for module
     *
     * @param module Module
     * @return list of locale entries
     */
    public static List<LocaleEntry> getAllLocaleEntries(final Module module) {
        final VirtualFile localesRoot = getLocalesRoot(module);
        return getAllLocaleFiles(localesRoot, module);
    }

    /**
     * Returns an empty list for a null root; otherwise it walks the project index under the root
     * and keeps only non-directory files whose PSI is a YAMLFile or an RFile.
     */
    public static List<LocaleEntry> getAllLocaleFiles(final VirtualFile localesRoot, final Module module) {
        if (localesRoot == null) {
            return Collections.emptyList();
        }

        final List<LocaleEntry> localeFiles = new ArrayList<LocaleEntry>();
        final PsiManager psiManager = PsiManager.getInstance(module.getProject());

        final ProjectRootManager rootManager = ProjectRootManager.getInstance(module.getProject());
        final ProjectFileIndex index = rootManager.getFileIndex();
        final ContentIterator localeFilesIterator = new ContentIterator() {
            @Override
            public boolean processFile(VirtualFile fileOrDir) {
                if (!fileOrDir.isDirectory()) {
                    final PsiFile psiFile = psiManager.findFile(fileOrDir);
                    // findFile may return null, which fails both instanceof tests, so that file is
                    // skipped.
                    if (psiFile instanceof YAMLFile || psiFile instanceof RFile) {
                        localeFiles.add(LocaleEntry.create(psiFile, localesRoot.getPath()));
                    }
                }
                // Returning true keeps the iteration going over the rest of the directory.
                return true;
            }
        };

        index.iterateContentUnderDirectory(localesRoot, localeFilesIterator);
        return localeFiles;
    }

    /**
     * Builds every index in a single pass over the locale entries; localesFolder stays null when
     * no locales root exists, and the lists are then empty.
     */
    public static I18nDictionary createDictionary(final Module module) {
        final VirtualFile localesRoot = getLocalesRoot(module);
        final PsiDirectory localesFolder = localesRoot == null ? null : PsiManager.getInstance(module.getProject()).findDirectory(localesRoot);
        final List<LocaleEntry> allLocaleEntries = getAllLocaleFiles(localesRoot, module);
        
        // Prepare dictionary map
        final Map<String,List<LocaleEntry>> locale2entryMap = new HashMap<String,List<LocaleEntry>>();
        final Map<String,Set<String>> key2LocaleMap = new HashMap<String,Set<String>>();

        final Set<String> allKeys = new HashSet<String>();
        final Map<String,List<String>> localeKeys = new HashMap<String,List<String>>();

        for (LocaleEntry localeEntry : allLocaleEntries) {
            final String locale = localeEntry.getLocale(); 

            // locale 2 locale entry map
            List<LocaleEntry> localeEntries = locale2entryMap.get(locale);
            if (localeEntries == null) {
                localeEntries = new ArrayList<LocaleEntry>();
                locale2entryMap.put(locale, localeEntries);
            }
            localeEntries.add(localeEntry);

            // all keys
            final List<String> allKeysForLocale = localeEntry.getAllKeys();

            localeKeys.put(locale, allKeysForLocale);
            allKeys.addAll(allKeysForLocale);

            // key 2 locale map
            for (String key : allKeysForLocale) {
                Set<String> locales = key2LocaleMap.get(key);
                if (locales == null) {
                    locales =  new HashSet<String>();
                    key2LocaleMap.put(key, locales);
                }
                locales.add(locale);
            }
        }

        // The returned methods hand out the maps' own sets and lists rather than copies.
        return new I18nDictionary() {
            @Override
            @NotNull
            public Collection<String> getAllLocales() {
                return locale2entryMap.keySet();
            }

            @Override
            @NotNull
            public Collection<String> getAllKeys() {
                return allKeys;
            }

            @Override
            @NotNull
            public Collection<LocaleEntry> getAllLocaleEntries() {
                return allLocaleEntries;
            }

            @Override
            @NotNull
            public Set<String> getLocalesByKey(final String key) {
                // An unknown key yields an empty immutable set instead of null.
                return key2LocaleMap.containsKey(key)
                        ? key2LocaleMap.get(key)
                        : Collections.<String>emptySet();
            }

            @Override
            @NotNull
            public Collection<LocaleEntry> getLocaleEntriesByKey(final String key) {
                // Collects every entry of each locale that contains the key, not only the files
                // holding it; if the key exists in en and en has two files, both files are
                // returned.
                final List<LocaleEntry> result = new ArrayList<LocaleEntry>();
                for (String locale : getLocalesByKey(key)) {
                    result.addAll(locale2entryMap.get(locale));
                }
                return result;
            }

            @Override
            @NotNull
            public Collection<LocaleEntry> getLocaleEntriesByLocale(final String locale) {
                // An unknown locale yields an empty set instead of null.
                return locale2entryMap.containsKey(locale)
                        ? locale2entryMap.get(locale)
                        : Collections.<LocaleEntry>emptySet();
            }

            @Override
            public PsiDirectory getLocalesFolder() {
                return localesFolder;
            }

        };
    }
    
    @Nullable
    public static String computeViewPrefix(final PsiFile compiledViewFile) {
        final RailsView railsView = RailsView.fromFile(compiledViewFile);
        if (railsView != null) {
            final VirtualFile viewsRoot = railsView.getApp().getViewsRoot();

            VirtualFile currentElement = railsView.getFile().getParent();
            StringBuilder viewPrefix = new StringBuilder();

            // The loop stops at the views root or at the top of the file system, so a view outside
            // the views root gets every ancestor name.
            while (currentElement != null && currentElement != viewsRoot) {
                if (viewPrefix.length() > 0) {
                    viewPrefix.insert(0, '.');
                }
                viewPrefix.insert(0, currentElement.getName());
                currentElement = currentElement.getParent();
            }

            final String viewName = railsView.getName();
            viewPrefix.append('.').append(railsView.isPartial() ? viewName.substring(1) : viewName);
            return viewPrefix.toString();
        }
        return null;
    }

    /**
     * Support is on only when a locales root can be found for the module.
     */
    public static boolean isI18nSupportEnabled(@Nullable final Module module) {
        return module != null && getLocalesRoot(module) != null;
    }

    public static boolean isTranslationElement(@NotNull final PsiElement element) {
        // The PSI checks run inside a read action, so this method can be called from any thread.
        return ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
            @Override
            public Boolean compute() {
                return element instanceof YAMLKeyValue && I18nYAMLAdapter.isTranslationElement(element) ||
                        element instanceof RAssoc && I18nRubyAdapter.isTranslationElement(element);                
            }
        });
    }

    @Nullable
    public static String getTranslation(final PsiElement element) {
        String translation = null;
        if (element instanceof YAMLKeyValue) {
            translation = ((YAMLKeyValue)element).getValueText();
        } else if (element instanceof RAssoc) {
            translation = RubyPsiUtil.getElementText(((RAssoc) element).getValue());
        }
        return translation;
    }

    @Nullable
    public static String getKeyText(PsiElement element) {
        String keyText = null;
        if (element instanceof YAMLKeyValue) {
            keyText = ((YAMLKeyValue)element).getKeyText();
        } else if (element instanceof RAssoc) {
            keyText = ((RAssoc) element).getKeyText();
        }
        return keyText;
    }

    @Nullable
    public static String getFullKey(PsiElement element) {
        String translationKey = null;
        if (element instanceof YAMLKeyValue) {
            translationKey = YAMLUtil.getFullKey((YAMLKeyValue)element);
        } else if (element instanceof RAssoc) {
            translationKey = I18nRubyAdapter.getFullKey((RAssoc)element);
        }
        return translationKey;
    }

    /**
     * The dictionary is cached on the module and rebuilt by I18nCachedDictionaryProvider once its
     * dependencies change.
     */
    public static I18nDictionary getDictionary(final Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(
                module,
                new I18nCachedDictionaryProvider(module));
    }
}
