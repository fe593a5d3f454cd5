// Stand-in for the IDE host platform: the run manager: configurations made from each factory's template, one temporary
// configuration at a time, the selected one, all kept in the workspace file.
package com.intellij.execution;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.impl.RunnerAndConfigurationSettingsImpl;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@State(name = "RunManager", storages = {@Storage(id = "default", file = "$WORKSPACE_FILE$")})
public class RunManagerEx extends RunManager implements PersistentStateComponent<Element> {
  private static final Logger LOG = Logger.getInstance("#com.intellij.execution.RunManagerEx");

  private final Project myProject;
  private final List<RunnerAndConfigurationSettings> mySettings = new ArrayList<RunnerAndConfigurationSettings>();
  private final Map<ConfigurationFactory, RunConfiguration> myTemplates = new HashMap<ConfigurationFactory, RunConfiguration>();
  private String mySelected;

  public RunManagerEx(Project project) {
    myProject = project;
  }

  public static RunManagerEx getInstanceEx(Project project) {
    return (RunManagerEx)getInstance(project);
  }

  public RunConfiguration getTemplate(ConfigurationFactory factory) {
    RunConfiguration template = myTemplates.get(factory);
    if (template == null) {
      template = factory.createTemplateConfiguration(myProject);
      myTemplates.put(factory, template);
    }
    return template;
  }

  public RunnerAndConfigurationSettings createRunConfiguration(String name, ConfigurationFactory factory) {
    return new RunnerAndConfigurationSettingsImpl(factory.createConfiguration(name, getTemplate(factory)));
  }

  public RunnerAndConfigurationSettings[] getConfigurationSettings(ConfigurationType type) {
    final List<RunnerAndConfigurationSettings> result = new ArrayList<RunnerAndConfigurationSettings>();
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (settings.getType() == type) {
        result.add(settings);
      }
    }
    return result.toArray(new RunnerAndConfigurationSettings[result.size()]);
  }

  public RunConfiguration[] getConfigurations(ConfigurationType type) {
    final RunnerAndConfigurationSettings[] settings = getConfigurationSettings(type);
    final RunConfiguration[] result = new RunConfiguration[settings.length];
    for (int i = 0; i < settings.length; i++) {
      result[i] = settings[i].getConfiguration();
    }
    return result;
  }

  public List<RunnerAndConfigurationSettings> getAllSettings() {
    return new ArrayList<RunnerAndConfigurationSettings>(mySettings);
  }

  // The shared flag is ignored here, so every configuration goes to the workspace file; in the IDE
  // a shared configuration is stored with the project so that others get it too.
  public void addConfiguration(RunnerAndConfigurationSettings settings, boolean shared) {
    if (!mySettings.contains(settings)) {
      mySettings.add(settings);
    }
  }

  /**
   * The configuration becomes the temporary one; the temporary one before it is dropped.
   */
  public void setTemporaryConfiguration(RunnerAndConfigurationSettings settings) {
    // Every earlier temporary configuration is removed, so at most one is kept, and the new one
    // does not become the selected one; the IDE keeps several temporary configurations up to a set
    // limit and selects the new one.
    for (RunnerAndConfigurationSettings each : getAllSettings()) {
      if (each.isTemporary()) {
        mySettings.remove(each);
      }
    }
    settings.setTemporary(true);
    addConfiguration(settings, false);
  }

  /**
   * The configuration selected in the workspace file (by its type id and name), else the first one.
   */
  public RunnerAndConfigurationSettings getSelectedConfiguration() {
    for (RunnerAndConfigurationSettings settings : mySettings) {
      if (getKey(settings).equals(mySelected)) {
        return settings;
      }
    }
    return mySettings.isEmpty() ? null : mySettings.get(0);
  }

  private static String getKey(RunnerAndConfigurationSettings settings) {
    return settings.getType().getId() + "." + settings.getName();
  }

  public Element getState() {
    final Element state = new Element("state");
    if (mySelected != null) {
      state.setAttribute("selected", mySelected);
    }
    for (RunnerAndConfigurationSettings settings : mySettings) {
      final Element element = new Element("configuration");
      element.setAttribute("name", settings.getName());
      element.setAttribute("type", settings.getType().getId());
      element.setAttribute("factoryName", settings.getFactory().getName());
      if (settings.isTemporary()) {
        element.setAttribute("temporary", "true");
      }
      try {
        settings.getConfiguration().writeExternal(element);
      }
      catch (Exception e) {
        LOG.warn("Cannot save the run configuration " + settings.getName() + ": " + e.getMessage());
        continue;
      }
      state.addContent(element);
    }
    return state;
  }

  /**
   * Configurations of a type that is not registered are left out.
   */
  public void loadState(Element state) {
    mySettings.clear();
    mySelected = state.getAttributeValue("selected");
    for (Object o : state.getChildren("configuration")) {
      final Element element = (Element)o;
      final ConfigurationFactory factory = findFactory(element.getAttributeValue("type"), element.getAttributeValue("factoryName"));
      // A configuration whose type is not registered is dropped here and lost at the next save;
      // the IDE keeps such entries and writes them back unchanged.
      if (factory == null) {
        continue;
      }
      final RunnerAndConfigurationSettings settings = createRunConfiguration(element.getAttributeValue("name"), factory);
      try {
        settings.getConfiguration().readExternal(element);
      }
      catch (Exception e) {
        LOG.warn("Cannot read the run configuration " + settings.getName() + ": " + e.getMessage());
        continue;
      }
      settings.setTemporary(Boolean.parseBoolean(element.getAttributeValue("temporary")));
      mySettings.add(settings);
    }
  }

  private static ConfigurationFactory findFactory(String typeId, String factoryName) {
    for (ConfigurationType type : ConfigurationTypeUtil.CONFIGURATION_TYPE_EP.getExtensions()) {
      if (type.getId().equals(typeId)) {
        for (ConfigurationFactory factory : type.getConfigurationFactories()) {
          if (factory.getName().equals(factoryName)) {
            return factory;
          }
        }
        return type.getConfigurationFactories()[0];
      }
    }
    return null;
  }
}
