/*
 * Wraps an optional base RubyCommandLineArgumentsProvider so that a run gets extra leading and
 * trailing command-line arguments around the base provider's own, plus environment variables
 * layered over the base provider's. The constructors settle the env map and the pass-parent-envs
 * flag once, while getArguments asks the base provider for its arguments on every call. The SDK
 * given here is reported as is, and disabling parameter actions is forwarded to the base provider.
 * Static helpers split a parameter string into separate arguments.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.configurations.ParametersList;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MergingCommandLineArgumentsProvider extends RubyCommandLineArgumentsProvider {
    private final boolean passParentEnvsFlag;
    private final Map<String, String> additionalEnvs;
    @Nullable
    private final Sdk sdk;
    private final String[] leadingArguments;
    private final String[] trailingArguments;
    private final RubyCommandLineArgumentsProvider baseProvider;

    public MergingCommandLineArgumentsProvider(@Nullable String[] leadingArguments,
                                               @Nullable RubyCommandLineArgumentsProvider baseProvider,
                                               @Nullable String[] trailingArguments,
                                               @Nullable Map<String, String> overridingEnvs,
                                               @Nullable Sdk sdk) {
        // With no base provider this constructor passes true for the parent-env flag, whereas the
        // other constructor falls back to false. The map merged here is passed on as the override
        // and is merged with the base provider's envs again in the delegate.
        this(leadingArguments, baseProvider, trailingArguments,
                baseProvider == null ? true : baseProvider.passParentEnvs(), mergeEnvs(baseProvider, overridingEnvs), sdk);
    }

    public MergingCommandLineArgumentsProvider(@Nullable String[] leadingArguments,
                                               @Nullable RubyCommandLineArgumentsProvider baseProvider,
                                               @Nullable String[] trailingArguments,
                                               @Nullable Boolean overridingPassParentEnvs,
                                               @Nullable Map<String, String> overridingEnvs,
                                               @Nullable Sdk sdk) {
        this.leadingArguments = leadingArguments;
        this.trailingArguments = trailingArguments;
        this.baseProvider = baseProvider;
        this.sdk = sdk;

        // A non-null override wins; otherwise the base provider's flag is reused, and false is
        // used when there is no base provider.
        passParentEnvsFlag = overridingPassParentEnvs == null ? (baseProvider == null ? false : baseProvider.passParentEnvs()) : overridingPassParentEnvs;
        // Both branches end in mergeEnvs; with a null override the result is the base provider's
        // map, or null when there is no base provider.
        additionalEnvs = overridingEnvs == null ? mergeEnvs(baseProvider, null) : mergeEnvs(baseProvider, overridingEnvs);
    }

    // Puts the overriding envs into the base provider's env map and returns that map
    @Nullable
    private static Map<String, String> mergeEnvs(@Nullable RubyCommandLineArgumentsProvider baseProvider, @Nullable Map<String, String> overridingEnvs) {
        // Without a base provider the overrides are returned unchanged, so the result may be null.
        if (baseProvider == null) {
            return overridingEnvs;
        } else {
            // The overrides are written into the very map object the base provider returns, so a
            // repeated key takes the override value: base {A=1, B=2} with override {B=3} yields
            // {A=1, B=3}.
            final Map<String, String> baseEnvs = baseProvider.getAdditionalEnvs();
            if (overridingEnvs != null) {
                for (Map.Entry<String, String> e : overridingEnvs.entrySet()) {
                    // A base provider that returns a null map while overrides are given fails this
                    // assertion, or throws at put when assertions are off.
                    assert baseEnvs != null;
                    baseEnvs.put(e.getKey(), e.getValue());
                }
            }
            return baseEnvs;
        }
    }

    public static String[] stringToArguments(final String parameters) {
        return ParametersList.parse(parameters);
    }

    @Override
    public boolean passParentEnvs() {
        return passParentEnvsFlag;
    }

    @Override
    @Nullable
    public Map<String, String> getAdditionalEnvs() {
        return additionalEnvs;
    }

    @Override
    @Nullable
    public Sdk getSdk() {
        return sdk;
    }

    @NotNull
    public static List<String> collectArguments(@NotNull final String parametersString) {
        // Fills a fresh list; the two-argument form appends to a list supplied by the caller and
        // returns that same list.
        return collectArguments(parametersString, new ArrayList<String>());
    }

    @NotNull
    public static List<String> collectArguments(@NotNull final String parametersString, @NotNull List<String> res) {
        final String[] parameters = stringToArguments(parametersString);
        Collections.addAll(res, parameters);
        return res;
    }

    @Override
    public String[] getArguments() {
        ArrayList<String> args = new ArrayList<String>();

        appendArguments(args, leadingArguments);
        // Order is leading, base, trailing: leading ["-w"], base ["app.rb"] and trailing
        // ["--trace"] give ["-w", "app.rb", "--trace"]; null arrays add nothing.
        appendArguments(args, baseProvider == null ? null : baseProvider.getArguments());
        appendArguments(args, trailingArguments);

        return ArrayUtil.toStringArray(args);
    }

    @Override
    public void disableParametersActions() {
        // Does nothing when there is no base provider, since this class holds no parameter actions
        // of its own.
        if (baseProvider != null){
            baseProvider.disableParametersActions();
        }
    }

    private static void appendArguments(ArrayList<String> args, String[] arguments) {
        if (arguments != null) {
            ContainerUtil.addAll(args, arguments);
        }
    }
}
