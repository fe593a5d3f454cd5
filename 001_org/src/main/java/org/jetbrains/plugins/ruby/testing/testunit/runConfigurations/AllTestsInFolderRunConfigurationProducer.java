/*
 * Builds a Test::Unit run configuration that runs every test in a chosen directory, when the
 * context element is a directory in a Ruby module with Shoulda or Test::Unit support.
 * createConfigurationByElement first checks the element with isApplicable, remembers it as the
 * source element, and then hands it to createRunConfigurationForFolder. That method creates the
 * settings through the project's RunManager, points them at the folder, fills in defaults that
 * depend on the module, and finally lets registered extensions adjust the result.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractAllInFolderRunConfigurationProducer;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class AllTestsInFolderRunConfigurationProducer extends AbstractAllInFolderRunConfigurationProducer
  implements Cloneable {

  private PsiElement sourceElement;

  public AllTestsInFolderRunConfigurationProducer() {
    super(TestUnitRunConfigurationType.getInstance());
  }

  /**
   * Always returns -1, whatever object it is compared with.
   */
  public int compareTo(final Object o) {
    return -1;
  }

  public PsiElement getSourceElement() {
    return sourceElement;
  }

  @NotNull
  protected Class<RTestUnitRunConfiguration> getRunConfigurationClass() {
    return RTestUnitRunConfiguration.class;
  }

  /**
   * The cast assumes the parameters are an RTestUnitRunConfiguration, the class that
   * getRunConfigurationClass reports.
   */
  protected String getFolderPath(AbstractRubyTestsRunConfigurationParams currentParams) {
    return ((RTestUnitRunConfiguration)currentParams).getTestsFolderPath();
  }

  protected RunnerAndConfigurationSettings createConfigurationByElement(final Location location,
                                                                        final ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();

    // A null return means this producer offers nothing for the context. Applicability is judged
    // against the context's module, not the directory's own module.
    if (!isApplicable(element, context.getModule())) return null;
    // This is stored before the folder configuration is built, so it stays set even when
    // createRunConfigurationForFolder returns null.
    sourceElement = element;

    // The cast is safe only because isApplicable has already required a PsiDirectory.
    return createRunConfigurationForFolder((PsiDirectory)element, location);
  }

  protected boolean isApplicable(@NotNull final PsiElement element, final Module module) {
    // All four conditions must hold. Either framework flag is enough, but the element must also be
    // a directory, which is what createConfigurationByElement's cast relies on.
    return module != null && RModuleUtil.hasRubySupport(module) && (ShouldaUtil.isShouldaSupportEnabled(module) || TestUnitUtil.isTestUnitSupportEnabled(module)) && element instanceof PsiDirectory;
  }

  @Nullable
  private RunnerAndConfigurationSettings createRunConfigurationForFolder(@NotNull final PsiDirectory directory, @NotNull final Location location) {
    final Project project = directory.getProject();
    final VirtualFile file = directory.getVirtualFile();

    final String confName = RBundle.message("run.configuration.test.default.name", file.getName());

    // The settings are created before the module check below, so when that check fails they are
    // dropped and null is returned.
    final RunnerAndConfigurationSettings settings =
      RunManager.getInstance(project)
        .createRunConfiguration(confName, getConfigurationFactory());
    final RTestUnitRunConfiguration config = (RTestUnitRunConfiguration)settings.getConfiguration();

    // The module is looked up again from the directory itself and need not be the context module
    // that isApplicable checked.
    final Module module = ModuleUtil.findModuleForPsiElement(directory);

    if (module == null || !RModuleUtil.hasRubySupport(module)) {
      return null;
    }
    // The module is set before the working-dir and Rails-environment steps below because both of
    // them take it as input.
    config.setModule(module);
    config.setTestType(AbstractRubyRunConfiguration.TestType.ALL_IN_FOLDER);
    config.setTestsFolderPath(file.getPath());

    // Set default file mask
    if (StringUtil.isEmptyOrSpaces(config.getTestFileMask())) {
      config.setTestFileMask(RTestUnitRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
    }

    // Determine and set working dir
    TestUnitRunConfigurationProducer.determineAndSetWorkingDir(file, config, module);

    // Use default rails test environment
    RunConfigurationUtil.setRailsDefaultTestEnvironment(config, module);

    TestUnitRunConfigurationType.setDrbOptionIfServerIsRunning(config.getProject(), config);

    // Extensions run last, so they see the fully configured folder run.
    RubyRunConfigurationExtensionsManager.extendCreatedConfiguration(config, location);

    return settings;
  }

}
