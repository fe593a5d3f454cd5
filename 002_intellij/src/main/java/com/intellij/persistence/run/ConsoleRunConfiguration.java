/*
 * Defines a run configuration that starts a separate JVM whose main class, jar and extra classpath
 * come from a pluggable console context, looked up by provider id. getState returns a
 * CommandLineState that builds SimpleJavaParameters inside a read action: it adds the VM options
 * and the project charset, picks the newer of the IDE's JDK and the module or project JDK, adds
 * the module classpath through the first DatabaseImplHelper extension, and then applies the run
 * context's own settings. The context is saved in two parts, its provider id in CONTEXT_PROVIDER
 * and its own state in the same XML element, so setConsoleContext keeps the id in step and
 * readExternal rebuilds the context from it. Static helpers list the project's console
 * configurations, create a temporary one when there are none, and show a sorted popup for choosing
 * one, reporting the outcome through an ActionCallback.
 */
package com.intellij.persistence.run;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RunProfileWithCompileBeforeLaunchOption;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.configurations.SimpleJavaParameters;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.ActionButtonComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.JdkUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SimpleJavaSdkType;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.DefaultJDOMExternalizer;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizable;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.encoding.EncodingProjectManager;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DatabaseImplHelper;
import com.intellij.util.Processor;
import com.intellij.util.SystemProperties;
import com.intellij.util.containers.ContainerUtil;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConsoleRunConfiguration extends RunConfigurationBase implements RunProfileWithCompileBeforeLaunchOption {
    /**
     * Public fields are read and written by DefaultJDOMExternalizer, so their names are part of
     * the saved format. This one holds VM options separated by spaces, which fillParameterList
     * splits.
     */
    public String VM_PARAMETERS;
    /**
     * Saved with the other public fields and copied by clone.
     */
    public String USER_CFG_CLASS;
    /**
     * Id of the ConsoleContextProvider that made myConsoleContext; readExternal uses it to find
     * the provider again.
     */
    public String CONTEXT_PROVIDER;

    /**
     * Not a public field, so it is saved through its own getState and loadState. getState throws
     * while this is null.
     */
    private ConsoleContextProvider.ConsoleContext myConsoleContext;

    public ConsoleRunConfiguration(Project project, ConfigurationFactory factory, String name) {
        super(project, factory, name);
    }

    @NotNull
    public static ConsoleRunConfiguration getFirstOrTemporaryConfiguration(Project project) {
        List<ConsoleRunConfiguration> configurations = getConsoleRunConfigurations(project);
        return configurations.isEmpty() ? createTemporaryConfiguration(project) : configurations.get(0);
    }

    @Nullable
    public static ListPopupStep<?> getConfigurationsPopupStep(Project project, String selectedName, Processor<ConsoleRunConfiguration> onChosen) {
        List<ConsoleRunConfiguration> runConfigurations = getConsoleRunConfigurations(project);
        if (runConfigurations.isEmpty()) return null;
        if (runConfigurations.size() == 1) return null;
        return createChooseConfigurationPopupStep(runConfigurations, selectedName, onChosen, new ActionCallback());
    }


    public ConsoleContextProvider.ConsoleContext getConsoleContext() {
        return myConsoleContext;
    }

    public void setConsoleContext(ConsoleContextProvider.ConsoleContext consoleContext) {
        // The id is kept in step with the context because only the id is saved as a field and
        // readExternal uses it to recreate the context.
        myConsoleContext = consoleContext;
        CONTEXT_PROVIDER = myConsoleContext == null ? null : myConsoleContext.getProvider().getId();
    }

    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new ConsoleRunConfigurationEditor(this);
    }


    @Override
    public JDOMExternalizable createRunnerSettings(ConfigurationInfoProvider provider) {
        return null;
    }

    @Override
    public SettingsEditor<JDOMExternalizable> getRunnerSettingsEditor(ProgramRunner runner) {
        return null;
    }

    @Override
    public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) throws ExecutionException {
        final ConsoleContextProvider.RunContext runContext = getRunContext(env);

        return new CommandLineState(env) {
            // Order matters: VM options, charset and JDK come first, then the classpath, the main
            // class and the jar, and tuneParams runs last so the context can change anything set
            // before it.
            final SimpleJavaParameters createJavaParameters() throws ExecutionException {
                final SimpleJavaParameters parameters = new SimpleJavaParameters();
                final Module module = runContext.getModule();
                final Project project = getProject();
                ParametersList vm = parameters.getVMParametersList();
                Charset charset = EncodingProjectManager.getInstance(project).getDefaultCharset();
                parameters.setCharset(charset);
                fillParameterList(vm, VM_PARAMETERS);

                final Sdk projectJdk = ProjectRootManager.getInstance(project).getProjectSdk();
                // A JDK built from the java.home of the JVM running the IDE, used as a floor for
                // the version chosen below.
                final Sdk ideaJdk = new SimpleJavaSdkType().createJdk("tmp", SystemProperties.getJavaHome());
                Sdk contextJdk;
                if (module != null) {
                    final Sdk jdk = ModuleRootManager.getInstance(module).getSdk();
                    final VirtualFile homeDirectory = jdk == null ? null : jdk.getHomeDirectory();
                    // The module's JDK is used only when its home directory exists and is valid;
                    // otherwise the project JDK is used, which may be null, and getMaxJdk then
                    // falls back to the IDE JDK.
                    contextJdk = homeDirectory != null && homeDirectory.isValid() ? jdk : projectJdk;
                    DatabaseImplHelper helper = getHelper();
                    // With no helper extension registered, the module's classpath is not added and
                    // only the context's entries are used.
                    if (helper != null) {
                        helper.collectModuleClasspath(module, parameters.getClassPath());
                    }
                } else {
                    contextJdk = projectJdk;
                }
                parameters.setJdk(getMaxJdk(ideaJdk, contextJdk));

                parameters.setWorkingDirectory(PathManager.getBinPath());

                String[] classPaths = runContext.getClassPath();
                if (classPaths != null) {
                    parameters.getClassPath().addAll(Arrays.asList(classPaths));
                }

                parameters.setMainClass(runContext.getMainClassName());
                // addFirst puts the context jar ahead of the module and context classpath entries,
                // so its classes are found first.
                parameters.getClassPath().addFirst(runContext.getJarPath());
                runContext.tuneParams(parameters);
                return parameters;
            }

            public ExecutionResult execute(@NotNull Executor executor, @NotNull ProgramRunner runner) throws ExecutionException {
                // a runnable run context executes itself when started by the console runner
                if (runner instanceof ConsoleRunner && runContext instanceof Runnable) {
                    ((Runnable)runContext).run();
                    return null;
                }

                // Any other runner, or a context that is not Runnable, gets a real process,
                // returned without a console and with no extra actions.
                final ProcessHandler processHandler = startProcess();
                return new DefaultExecutionResult(null, processHandler, AnAction.EMPTY_ARRAY);
            }

            @Override
            protected OSProcessHandler startProcess() throws ExecutionException {
                // createJavaParameters reads module roots and SDKs, so it runs in a read action;
                // Computable cannot throw a checked exception, so the ExecutionException is kept
                // in a Ref and thrown again once the action ends.
                final Ref<ExecutionException> exRef = Ref.create(null);
                final SimpleJavaParameters params = ApplicationManager.getApplication().runReadAction(new Computable<SimpleJavaParameters>() {
                    public SimpleJavaParameters compute() {
                        try {
                            return createJavaParameters();
                        }
                        catch (ExecutionException e) {
                            exRef.set(e);
                            return null;
                        }
                    }
                });
                if (!exRef.isNull()) {
                    throw exRef.get();
                }
                return params.createOSProcessHandler();
            }
        };
    }

    /**
     * The env argument is not read; the context alone builds the run context for this
     * configuration.
     */
    private ConsoleContextProvider.RunContext getRunContext(ExecutionEnvironment env) throws ExecutionException {
        if (myConsoleContext == null) {
            throw new ExecutionException(DatabaseMessages.message("console.run.configuration.no.context.specified"));
        }
        return myConsoleContext.createRunContext(this);
    }

    /**
     * Compares the Implementation-Version main attribute of both JDKs with Comparing.compare; a
     * tie or an older context JDK gives the IDE JDK. For example, context "1.7.0" against IDE
     * "1.6.0_20" picks the context JDK, and equal strings pick the IDE JDK.
     */
    static Sdk getMaxJdk(Sdk ideaJdk, Sdk contextJdk) {
        if (contextJdk == null) return ideaJdk;
        final String ideaVersionString = JdkUtil.getJdkMainAttribute(ideaJdk, java.util.jar.Attributes.Name.IMPLEMENTATION_VERSION);
        final String contextVersionString =
                JdkUtil.getJdkMainAttribute(contextJdk, java.util.jar.Attributes.Name.IMPLEMENTATION_VERSION);
        return Comparing.compare(contextVersionString, ideaVersionString) <= 0 ? ideaJdk : contextJdk;
    }

    static void fillParameterList(ParametersList list, String value) {
        // Splits on single spaces only, so "-Xmx512m  -ea" gives an empty token between the two
        // options, which the check below skips; a null value adds nothing. Quoted values that
        // contain spaces are split as well.
        String[] args = value != null ? value.split(" ") : null;
        for (int i = 0; args != null && i < args.length; i++) {
            if (args[i] != null && args[i].length() > 0) {
                list.add(args[i]);
            }
        }
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
    }

    @NotNull
    public Module[] getModules() {
        return Module.EMPTY_ARRAY;
    }


    public void readExternal(Element element) throws InvalidDataException {
        super.readExternal(element);
        // Public fields are read first so CONTEXT_PROVIDER is known before the context is rebuilt
        // from it.
        DefaultJDOMExternalizer.readExternal(this, element);

        // If the id is null or no registered provider has it, the context stays null and a later
        // run fails in getRunContext.
        myConsoleContext = createConsoleContext(CONTEXT_PROVIDER);
        if (myConsoleContext != null) {
            myConsoleContext.loadState(getProject(), element);
        }
    }

    @Nullable
    private static ConsoleContextProvider.ConsoleContext createConsoleContext(String contextProviderId) {
        if (contextProviderId == null) return null;

        for (ConsoleContextProvider contextProvider : Extensions.getExtensions(ConsoleContextProvider.EP_NAME)) {
            if (contextProvider.getId().equals(contextProviderId)) {
                return contextProvider.createConsoleContext();
            }
        }

        return null;
    }


    public void writeExternal(Element element) throws WriteExternalException {
        super.writeExternal(element);
        DefaultJDOMExternalizer.writeExternal(this, element);

        if (myConsoleContext != null) {
            // The context's state is added as a child of the same element that holds the public
            // fields, and readExternal passes that whole element to loadState.
            element.addContent(myConsoleContext.getState(getProject()));
        }
    }

    public ConsoleRunConfiguration clone() {
        // The public fields are copied by hand and the context is cloned, so editing the copy, for
        // example in the settings editor, does not change the original's context object.
        ConsoleRunConfiguration clone = (ConsoleRunConfiguration)super.clone();
        clone.VM_PARAMETERS = VM_PARAMETERS;
        clone.USER_CFG_CLASS = USER_CFG_CLASS;
        clone.CONTEXT_PROVIDER = CONTEXT_PROVIDER;

        clone.myConsoleContext = myConsoleContext == null ? null : myConsoleContext.clone();
        return clone;
    }

    public static ActionCallback chooseConfigurationType(final Project project,
                                                         @Nullable Editor editor,
                                                         Component component,
                                                         @Nullable String selectedName,
                                                         final Processor<ConsoleRunConfiguration> onChosen) {
        // With no configurations a temporary one is created and handed over right away, and with
        // one it is handed over directly; both cases return a callback that is already done. Only
        // two or more open a popup.
        final List<ConsoleRunConfiguration> runConfigurations = getConsoleRunConfigurations(project);

        if (runConfigurations.isEmpty()) {
            onChosen.process(createTemporaryConfiguration(project));
            return new ActionCallback.Done();
        }

        if (runConfigurations.size() == 1) {
            onChosen.process(runConfigurations.get(0));
            return new ActionCallback.Done();
        }

        final ActionCallback result = new ActionCallback();

        final ListPopup popup = JBPopupFactory.getInstance().createListPopup(createChooseConfigurationPopupStep(runConfigurations, selectedName, onChosen, result));
        // The popup appears at the editor caret when there is an editor, under the component when
        // it is a button, and otherwise at a spot taken from the current data context.
        if (editor != null) {
            popup.showInBestPositionFor(editor);
        }
        else if (component instanceof ActionButtonComponent || component instanceof AbstractButton) {
            popup.showUnderneathOf(component);
        }
        else {
            popup.showInBestPositionFor(DataManager.getInstance().getDataContext());
        }
        return result;
    }

    public static ListPopupStep<ConsoleRunConfiguration> createChooseConfigurationPopupStep(List<ConsoleRunConfiguration> runConfigurations,
                                                                                            @Nullable final String selectedName,
                                                                                            final Processor<ConsoleRunConfiguration> onChosen,
                                                                                            final ActionCallback result) {
        // Sorts the caller's list in place by name, so the popup rows and the default index below
        // both follow this order.
        Collections.sort(runConfigurations, new Comparator<RunConfiguration>() {
            @Override
            public int compare(RunConfiguration p1, RunConfiguration p2) {
                return p1.getName().compareTo(p2.getName());
            }
        });
        final BaseListPopupStep<ConsoleRunConfiguration> step =
                new BaseListPopupStep<ConsoleRunConfiguration>(DatabaseMessages.message("popup.title.choose.console.run.configuration"), runConfigurations) {
                    public boolean isSpeedSearchEnabled() {
                        return true;
                    }

                    @NotNull
                    public String getTextFor(ConsoleRunConfiguration value) {
                        final String name = value.getName();
                        // Marks the entry whose name equals selectedName with " *".
                        return selectedName != null && selectedName.equals(name) ? name + " *" : name;
                    }

                    @Override
                    public Icon getIconFor(ConsoleRunConfiguration aValue) {
                        return aValue.getType().getIcon();
                    }

                    @Override
                    public PopupStep onChosen(final ConsoleRunConfiguration runConfiguration, boolean finalChoice) {
                        // The processor runs later on the event thread, after the popup has
                        // closed; the callback is marked done only after the processor has
                        // returned.
                        ApplicationManager.getApplication().invokeLater(new Runnable() {
                            @Override
                            public void run() {
                                onChosen.process(runConfiguration);
                                result.setDone();
                            }
                        });

                        return FINAL_CHOICE;
                    }

                    @Override
                    public void canceled() {
                        // Cancelling rejects the callback, so the caller can tell a dismissed
                        // popup from a choice.
                        result.setRejected();
                    }
                };

        if (selectedName == null) return step;
        // Finds the first entry with the selected name in the sorted list and makes it the default
        // row; if none matches, no default row is set.
        for (int i = 0, size = runConfigurations.size(); i < size; i++) {
            ConsoleRunConfiguration runConfiguration = runConfigurations.get(i);
            if (runConfiguration.getName().equals(selectedName)) {
                step.setDefaultOptionIndex(i);
                break;
            }
        }

        return step;
    }

    public static ConsoleRunConfiguration createTemporaryConfiguration(Project project) {
        final ConfigurationType type = ConsoleRunConfigurationType.getInstance();
        final RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
        // Each call creates a new configuration named "Default" from the type's first factory and
        // registers it as the run manager's temporary configuration.
        final RunnerAndConfigurationSettings settings = runManager.createRunConfiguration("Default", type.getConfigurationFactories()[0]);
        final ConsoleRunConfiguration result = (ConsoleRunConfiguration)settings.getConfiguration();
        runManager.setTemporaryConfiguration(settings);
        return result;
    }

    public static List<ConsoleRunConfiguration> getConsoleRunConfigurations(Project project) {
        final ConfigurationType type = ConsoleRunConfigurationType.getInstance();
        // The assert runs only when assertions are enabled; without them a missing type would fail
        // at the next line instead.
        assert type != null : "Console Run Configuration Type not found";
        RunManagerEx runManager = RunManagerEx.getInstanceEx(project);
        // Keeps only the configurations of this type that are ConsoleRunConfiguration instances,
        // in run manager order.
        return ContainerUtil.findAll(runManager.getConfigurations(type), ConsoleRunConfiguration.class);
    }


    @Nullable
    public static DatabaseImplHelper getHelper() {
        // Uses the first registered DatabaseImplHelper extension and returns null when none is
        // registered, which callers must check.
        final DatabaseImplHelper[] helpers = Extensions.getExtensions(DatabaseImplHelper.EP_NAME);
        return helpers.length > 0 ? helpers[0] : null;
    }

}
