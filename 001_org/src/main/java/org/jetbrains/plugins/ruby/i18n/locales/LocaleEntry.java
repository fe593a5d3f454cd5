package org.jetbrains.plugins.ruby.i18n.locales;

/**
 * A locale file under the locales folder.
 */
public class LocaleEntry {
}
