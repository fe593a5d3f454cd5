package org.jetbrains.plugins.ruby.ruby.sdk;

/**
 * The Ruby language versions the plugin tells apart.
 */
public enum LanguageLevel {
    RUBY18,
    RUBY19
}
