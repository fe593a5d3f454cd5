package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.process.CommandLineArgumentsProvider;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.annotations.Nullable;

/**
 * Arguments and environment of a Ruby process, with the SDK that runs it.
 */
public abstract class RubyCommandLineArgumentsProvider extends CommandLineArgumentsProvider {
    @Nullable
    public abstract Sdk getSdk();

    public abstract void disableParametersActions();
}
