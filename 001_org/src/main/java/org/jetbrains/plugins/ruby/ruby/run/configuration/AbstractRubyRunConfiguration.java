/*
 * Holds the settings of a Ruby process: module, working directory, interpreter arguments,
 * environment, the parent-environment flag and an alternative SDK. The alternative SDK is kept
 * only by name and is resolved through the project JDK table on each getSdk call. readExternal and
 * writeExternal store the fields as "option" children plus one "envs" child, and then hand the
 * same element to the extensions manager. Subclasses add their own options after calling super.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * A run configuration of a Ruby process: module, SDK (the module's, or an alternative one), working
 * directory, interpreter arguments and environment.
 */
public abstract class AbstractRubyRunConfiguration<T> extends RunConfigurationBase {
  /**
   * These are the stored option names; renaming one means existing stored configurations lose that
   * value when read back.
   */
  @NonNls private static final String MODULE_NAME = "MODULE_NAME";
  @NonNls private static final String WORK_DIR = "WORK DIR";
  @NonNls private static final String RUBY_ARGS = "RUBY_ARGS";
  @NonNls private static final String PASS_PARENT_ENVS = "PASS_PARENT_ENVS";
  @NonNls private static final String ALTERN_SDK_ENABLED = "ALTERN_SDK_ENABLED";
  @NonNls private static final String ALTERN_SDK_NAME = "ALTERN_SDK_NAME";
  @NonNls private static final String ENVS = "envs";
  @NonNls private static final String ENV = "env";

  /**
   * This run kind is handed to command line creation and to the extensions.
   */
  public enum RunnerType {
    RUN, DEBUG, COVERAGE
  }

  /**
   * ALL_IN_FOLDER is the type the folder producer looks for when it reuses a configuration.
   */
  public enum TestType {
    ALL_IN_FOLDER, TEST_SCRIPT, TEST_CLASS, TEST_METHOD
  }

  private Module myModule;
  /**
   * An empty directory is passed to the command line as null, so the process gets no explicit
   * working directory.
   */
  private String myWorkingDirectory = "";
  private String myRubyArgs = "";
  /**
   * The LinkedHashMap keeps insertion order, so variables are written back in the order they were
   * read or added.
   */
  private Map<String, String> myEnvs = new LinkedHashMap<String, String>();
  private boolean myPassParentEnvs = true;
  private boolean myUseAlternativeSdk;
  private String myAlternativeSdkName;

  protected AbstractRubyRunConfiguration(Project project, ConfigurationFactory factory, String name) {
    super(project, factory, name);
    // A module is preselected only when the project has exactly one; with zero or several modules
    // it stays null.
    final Module[] modules = ModuleManager.getInstance(project).getModules();
    myModule = modules.length == 1 ? modules[0] : null;
  }

  @Nullable
  public Module getModule() {
    return myModule;
  }

  public void setModule(@Nullable Module module) {
    myModule = module;
  }

  /**
   * The alternative SDK when it is chosen, else the module's Ruby SDK.
   */
  @Nullable
  public Sdk getSdk() {
    // When the alternative flag is on, the result is the alternative SDK even if that is null, and
    // the module's SDK is not used as a fallback.
    return shouldUseAlternativeSdk() ? getAlternativeSdk() : RubySdkType.findRubySdkForModule(myModule);
  }

  public boolean shouldUseAlternativeSdk() {
    return myUseAlternativeSdk;
  }

  public void setShouldUseAlternativeSdk(boolean useAlternativeSdk) {
    myUseAlternativeSdk = useAlternativeSdk;
  }

  @Nullable
  public Sdk getAlternativeSdk() {
    // The name is looked up on every call, so renaming or removing that SDK from the table makes
    // this return null.
    return myAlternativeSdkName == null ? null : ProjectJdkTable.getInstance().findJdk(myAlternativeSdkName);
  }

  public void setAlternativeSdk(@Nullable Sdk sdk) {
    myAlternativeSdkName = sdk == null ? null : sdk.getName();
  }

  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void setWorkingDirectory(String workingDirectory) {
    myWorkingDirectory = workingDirectory;
  }

  public String getRubyArgs() {
    return myRubyArgs;
  }

  public void setRubyArgs(String rubyArgs) {
    myRubyArgs = rubyArgs;
  }

  @NotNull
  public Map<String, String> getEnvs() {
    // This returns the live map, so changes made by a caller change the configuration.
    return myEnvs;
  }

  public void setEnvs(@NotNull Map<String, String> envs) {
    // The map is copied, so later changes to the argument do not reach this configuration.
    myEnvs = new LinkedHashMap<String, String>(envs);
  }

  public boolean isPassParentEnvs() {
    return myPassParentEnvs;
  }

  public void setPassParentEnvs(boolean passParentEnvs) {
    myPassParentEnvs = passParentEnvs;
  }

  public AbstractRubyRunConfiguration clone() {
    // super.clone copies fields shallowly, so the environment map is copied here to keep clones
    // from sharing its entries.
    final AbstractRubyRunConfiguration copy = (AbstractRubyRunConfiguration)super.clone();
    copy.myEnvs = new LinkedHashMap<String, String>(myEnvs);
    return copy;
  }

  public void readExternal(Element element) throws InvalidDataException {
    super.readExternal(element);
    final String moduleName = readOption(element, MODULE_NAME);
    // If the module option is absent, the module already set stays; if it is present but no module
    // has that name, the module becomes null.
    if (moduleName != null) {
      myModule = null;
      for (Module module : ModuleManager.getInstance(getProject()).getModules()) {
        if (module.getName().equals(moduleName)) {
          myModule = module;
        }
      }
    }
    // An absent option falls back to the current value.
    myWorkingDirectory = readOption(element, WORK_DIR, myWorkingDirectory);
    myRubyArgs = readOption(element, RUBY_ARGS, myRubyArgs);
    // parseBoolean yields false for any text other than "true", in any case.
    myPassParentEnvs = Boolean.parseBoolean(readOption(element, PASS_PARENT_ENVS, String.valueOf(myPassParentEnvs)));
    myUseAlternativeSdk = Boolean.parseBoolean(readOption(element, ALTERN_SDK_ENABLED, String.valueOf(myUseAlternativeSdk)));
    // This has no fallback, so an absent name resets the alternative SDK to null.
    myAlternativeSdkName = readOption(element, ALTERN_SDK_NAME);
    final Element envs = element.getChild(ENVS);
    // The map is replaced only when an "envs" element exists, and it is cleared first so the
    // stored entries are not merged into earlier ones.
    if (envs != null) {
      myEnvs.clear();
      for (Object env : envs.getChildren(ENV)) {
        myEnvs.put(((Element)env).getAttributeValue("name"), ((Element)env).getAttributeValue("value"));
      }
    }
    // Extensions read the same element after this class's own fields have been restored.
    RubyRunConfigurationExtensionsManager.getInstance().readExternal(this, element);
  }

  public void writeExternal(Element element) throws WriteExternalException {
    super.writeExternal(element);
    // writeOption skips null values, so with no module nothing is stored, and a later read keeps
    // whatever module the constructor chose.
    writeOption(element, MODULE_NAME, myModule == null ? null : myModule.getName());
    writeOption(element, WORK_DIR, myWorkingDirectory);
    writeOption(element, RUBY_ARGS, myRubyArgs);
    writeOption(element, PASS_PARENT_ENVS, String.valueOf(myPassParentEnvs));
    writeOption(element, ALTERN_SDK_ENABLED, String.valueOf(myUseAlternativeSdk));
    writeOption(element, ALTERN_SDK_NAME, myAlternativeSdkName);
    // The "envs" element is written even when the map is empty, so reading it back clears any
    // existing entries.
    final Element envs = new Element(ENVS);
    for (Map.Entry<String, String> env : myEnvs.entrySet()) {
      envs.addContent(new Element(ENV).setAttribute("name", env.getKey()).setAttribute("value", env.getValue()));
    }
    element.addContent(envs);
    RubyRunConfigurationExtensionsManager.getInstance().writeExternal(this, element);
  }

  /**
   * The value of the option element with that name, or null.
   */
  @Nullable
  protected static String readOption(@NotNull Element element, @NotNull String name) {
    // When several options share a name, the first one wins.
    for (Object option : element.getChildren("option")) {
      if (name.equals(((Element)option).getAttributeValue("name"))) {
        return ((Element)option).getAttributeValue("value");
      }
    }
    return null;
  }

  protected static String readOption(@NotNull Element element, @NotNull String name, String defaultValue) {
    final String value = readOption(element, name);
    return value != null ? value : defaultValue;
  }

  protected static void writeOption(@NotNull Element element, @NotNull String name, @Nullable String value) {
    // A null value writes no option at all, so a read falls back to its default.
    if (value != null) {
      element.addContent(new Element("option").setAttribute("name", name).setAttribute("value", value));
    }
  }
}
