/*
 * Reads JVM system properties that switch Ruby runner, console and parser behaviour. Each accessor
 * queries System.getProperty on every call and caches nothing, so a property changed at runtime
 * takes effect on the next call. The boolean flags are parsed in different ways: an exact "true",
 * Boolean.valueOf which ignores case, an exact "disabled", or an override that falls back to the
 * language level.
 */
package org.jetbrains.plugins.ruby;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;

public class RubyVMOptions {

    public static final String RUBY_DEBUG_PARSER = "ruby.debug.parser";
    public static final String FILESET_PATTERN = "fileset.pattern";
    public static final String CONSOLE_CUSTOM_ENCODING = "console.encoding";
    public static final String I18N_LOCALES_FOLDER = "i18n.locales.folder";
    public static final String FORCE_RUBY19 = "force.ruby.19.support";

    private static final String syncIoArgsKey = "ruby.runner.sync.io.args";
    private static final String irbWinSyncIoArgsKey = "ruby.runner.irb.win.sync.io.args";
    private static final String testUnitClassSyncIoArgsKey = "ruby.runner.testunit.class.sync.io.args";
    private static final String forceJrubyJitKey = "force.jruby.jit";
    private static final String debugJrubyKey = "debug.jruby";
    private static final String gemScannerKey = "ruby.gem.scanner";
    private static final String bundlerAutoEmulationDisableKey = "ruby.bundler.auto.emulation.disable";
    private static final String railsTestFrameworkVersionKey = "rubymine.testframework.rails.version";


    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private RubyVMOptions() {}

    public static boolean shouldForceJIT() {
        // Only the exact lowercase "true" enables the flag, so "TRUE" or "yes" leave it off. The
        // same applies to the JRuby debug flag below.
        return "true".equals(System.getProperty(forceJrubyJitKey));
    }

    public static boolean enableJRubyDebug() {
        return "true".equals(System.getProperty(debugJrubyKey));
    }

    /**
     * The property wins when it is exactly "true" or "false". Any other value, such as "yes", is
     * ignored just like an unset property.
     */
    public static boolean isRuby19Enabled(final LanguageLevel languageVersion) {
        final String property = System.getProperty(FORCE_RUBY19);
        if (property != null) {
            if ("true".equals(property))
                return true;
            if ("false".equals(property))
                return false;
        }
        // With no usable override, the result is true only for LanguageLevel.RUBY19.
        return languageVersion == LanguageLevel.RUBY19;
    }

    @Nullable
    public static String getSyncIoArgsProperty() {
        return System.getProperty(syncIoArgsKey);
    }

    @Nullable
    public static String getConsoleCustomEncodingProperty() {
        return System.getProperty(CONSOLE_CUSTOM_ENCODING);
    }

    @Nullable
    public static String getIrbWinSyncIoArgsProperty() {
        return System.getProperty(irbWinSyncIoArgsKey);
    }

    @Nullable
    public static String getTestUnitClassSyncIoArgsProperty() {
        return System.getProperty(testUnitClassSyncIoArgsKey);
    }

    public static boolean isAutoBundlerEmulationDisabled() {
        // Boolean.valueOf ignores case, so "TRUE" also disables emulation, while an unset property
        // gives false.
        return Boolean.valueOf(System.getProperty(bundlerAutoEmulationDisableKey));
    }

    public static boolean disableGemsScanner() {
        // Only the exact value "disabled" turns the scanner off. Any other value, or none, keeps
        // it on.
        return "disabled".equals(System.getProperty(gemScannerKey));
    }

    public static String getTestRailsVersion() {
        // Returns null when the property is unset, so callers must handle a missing version.
        return System.getProperty(railsTestFrameworkVersionKey);
    }
}
