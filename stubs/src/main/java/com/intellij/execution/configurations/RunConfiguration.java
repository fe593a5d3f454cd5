// Stand-in for the IDE host platform: a run configuration of a project, made by a factory of its type and kept in the
// workspace file.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.util.JDOMExternalizable;
import org.jetbrains.annotations.Nullable;

public interface RunConfiguration extends RunProfile, Cloneable {
  ConfigurationFactory getFactory();

  ConfigurationType getType();

  Project getProject();

  void setName(String name);

  void readExternal(Element element) throws InvalidDataException;

  void writeExternal(Element element) throws WriteExternalException;

  RunConfiguration clone();

  /**
   * The editor that the host shows before a run; none: the configuration runs as it is.
   */
  @Nullable
  default SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
    return null;
  }

  @Nullable
  default JDOMExternalizable createRunnerSettings(ConfigurationInfoProvider provider) {
    return null;
  }

  @Nullable
  default SettingsEditor<JDOMExternalizable> getRunnerSettingsEditor(ProgramRunner runner) {
    return null;
  }

  default void checkConfiguration() throws RuntimeConfigurationException {
  }
}
