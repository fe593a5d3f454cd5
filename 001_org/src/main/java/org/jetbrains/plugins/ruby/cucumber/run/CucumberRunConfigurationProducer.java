/*
 * Turns a selected feature file, or a folder holding feature files, into a new Cucumber run
 * configuration for the current module. It refuses unless the module has Ruby support and a
 * cucumber script can be found; otherwise it names the configuration after the file, sets test
 * type and path, and takes as working folder the content root holding the file.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.execution.Location;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.actions.ConfigurationContext;
import com.intellij.execution.junit.RuntimeConfigurationProducer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.cucumber.CucumberUtil;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationExtensionsManager;

/**
 * Offers a Cucumber configuration for a feature file (that file) or a folder with features (all of them)
 * of a Ruby module whose SDK has cucumber; it runs in the module's content root.
 */
public class CucumberRunConfigurationProducer extends RuntimeConfigurationProducer implements Cloneable {
  @NonNls private static final String FEATURE_EXTENSION = "feature";

  private PsiElement mySourceElement;

  public CucumberRunConfigurationProducer() {
    super(CucumberRunConfigurationType.getInstance());
  }

  public PsiElement getSourceElement() {
    return mySourceElement;
  }

  /**
   * Returns -1 for every argument, whatever the other producer is.
   */
  public int compareTo(Object o) {
    return -1;
  }

  protected RunnerAndConfigurationSettings createConfigurationByElement(Location location, ConfigurationContext context) {
    final PsiElement element = location.getPsiElement();
    final Module module = context.getModule();
    // Only a directory or a file yields a virtual file; any other element, such as one inside a
    // file, gives null and no configuration.
    final VirtualFile file = element instanceof PsiDirectory ? ((PsiDirectory)element).getVirtualFile()
                             : element instanceof PsiFile ? ((PsiFile)element).getVirtualFile() : null;
    // The conditions short-circuit, so the folder walk in hasFeatures runs only for a Ruby module
    // and the cucumber script lookup only once features exist.
    if (file == null || module == null || !RModuleUtil.hasRubySupport(module)
        || !hasFeatures(file)
        || CucumberUtil.determinePreferredCucumberExecutablePath(module, null) == null) {
      return null;
    }
    // Set only when a configuration is made, so after a refused element getSourceElement still
    // returns the last accepted one.
    mySourceElement = element;
    final RunnerAndConfigurationSettings settings = RunManager.getInstance(module.getProject())
      .createRunConfiguration(RBundle.message("cucumber.run.configuration.default.name", file.getName()), getConfigurationFactory());
    final CucumberRunConfiguration config = (CucumberRunConfiguration)settings.getConfiguration();
    config.setModule(module);
    if (file.isDirectory()) {
      config.setTestType(AbstractRubyRunConfiguration.TestType.ALL_IN_FOLDER);
      config.setFeaturesFolderPath(file.getPath());
    }
    else {
      config.setTestType(AbstractRubyRunConfiguration.TestType.TEST_SCRIPT);
      config.setFeaturesFilePath(file.getPath());
    }
    // Every content root containing the file, the file itself included, overwrites the working
    // folder, so with nested roots the last one found wins; with none it is left unset here.
    for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
      if (VfsUtil.isAncestor(root, file, false)) {
        config.setWorkingDirectory(root.getPath());
      }
    }
    RubyRunConfigurationExtensionsManager.extendCreatedConfiguration(config, location);
    return settings;
  }

  // a feature file, or a folder with one in it
  private static boolean hasFeatures(VirtualFile file) {
    // Compares the extension case-sensitively, so "a.FEATURE" does not count; a folder counts once
    // any descendant at any depth does, stopping at the first found.
    if (!file.isDirectory()) {
      return FEATURE_EXTENSION.equals(file.getExtension());
    }
    for (VirtualFile child : file.getChildren()) {
      if (hasFeatures(child)) {
        return true;
      }
    }
    return false;
  }
}
