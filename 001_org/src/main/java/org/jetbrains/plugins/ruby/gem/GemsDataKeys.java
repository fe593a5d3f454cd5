/*
 * DataKey constants naming the entries stored in a GemDataContext. The spec-derived keys reuse
 * GemSpecParser's attribute strings, so each key name equals the spec method or YAML field it
 * comes from.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.actionSystem.DataKey;

import java.util.Set;

import org.jetbrains.annotations.NonNls;

public class GemsDataKeys {
    @NonNls
    private static final String LIGHTWEIGHT_KEY = "lightweight";
    @NonNls
    private static final String REMOTE_KEY = "remote";
    @NonNls
    private static final String FROM_PATH_KEY = "from_path";
    @NonNls
    private static final String SPEC_NAME_KEY = "spec_name";

    public static final DataKey<String> NAME = DataKey.<String>create(GemSpecParser.NAME_ATTRIBUTE);
    public static final DataKey<String> VERSION = DataKey.<String>create(GemSpecParser.VERSION_ATTRIBUTE);
    public static final DataKey<String> AUTHORS = DataKey.<String>create(GemSpecParser.AUTHORS_ATTRIBUTE);
    public static final DataKey<String> EMAIL = DataKey.<String>create(GemSpecParser.EMAIL_ATTRIBUTE);
    public static final DataKey<String> SUMMARY = DataKey.<String>create(GemSpecParser.SUMMARY_ATTRIBUTE);
    public static final DataKey<String> HOMEPAGE = DataKey.<String>create(GemSpecParser.HOMEPAGE_ATTRIBUTE);
    public static final DataKey<String> DESCRIPTION = DataKey.<String>create(GemSpecParser.DESCRIPTION_ATTRIBUTE);
    /**
     * The key name is "add_dependency" even though the set also holds add_runtime_dependency
     * entries; development dependencies use a separate key so readGemSpec can subtract them.
     */
    public static final DataKey<Set<GemDependency>> DEPENDENCIES = DataKey.create(GemSpecParser.DEPENDENCIES_ATTRIBUTE);
    public static final DataKey<Set<GemDependency>> DEVELOPMENT_DEPENDENCIES = DataKey.create(GemSpecParser.DEVELOPMENT_DEPENDENCIES_ATTRIBUTE);

    public static final DataKey<Boolean> LIGHTWEIGHT = DataKey.create(LIGHTWEIGHT_KEY);
    public static final DataKey<Boolean> FROM_PATH = DataKey.create(FROM_PATH_KEY);
    public static final DataKey<Boolean> REMOTE = DataKey.create(REMOTE_KEY);
    /**
     * Holds the spec file name without extension, stored before parsing and used as the name
     * fallback.
     */
    public static final DataKey<String> SPEC_NAME = DataKey.create(SPEC_NAME_KEY);
    /**
     * GIT and REF are set together by readGitRef only when the spec directory has a .git child and
     * a '-' in its name.
     */
    public static final DataKey<Boolean> GIT = DataKey.create(GemSpecParser.GIT_ATTRIBUTE);
    public static final DataKey<String> REF = DataKey.create(GemSpecParser.REF_ATTRIBUTE);

    private GemsDataKeys() {
    }
}
