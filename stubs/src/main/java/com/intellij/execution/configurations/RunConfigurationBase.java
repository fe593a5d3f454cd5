// Stand-in for the IDE host platform: the base of run configurations: project, factory, name and user data.
package com.intellij.execution.configurations;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.util.WriteExternalException;
import org.jdom.Element;

public abstract class RunConfigurationBase implements RunConfiguration, UserDataHolder {
  private final Project myProject;
  private final ConfigurationFactory myFactory;
  private String myName;
  private UserDataHolderBase myUserData = new UserDataHolderBase();

  protected RunConfigurationBase(Project project, ConfigurationFactory factory, String name) {
    myProject = project;
    myFactory = factory;
    myName = name;
  }

  public ConfigurationFactory getFactory() {
    return myFactory;
  }

  public ConfigurationType getType() {
    return myFactory.getType();
  }

  public Project getProject() {
    return myProject;
  }

  public String getName() {
    return myName;
  }

  public void setName(String name) {
    myName = name;
  }

  /**
   * Empty in this stub, so nothing is read from the element, while the platform's base class reads
   * its own stored options from it.
   */
  public void readExternal(Element element) throws InvalidDataException {
  }

  /**
   * Empty here too: nothing is written.
   */
  public void writeExternal(Element element) throws WriteExternalException {
  }

  public <T> T getUserData(Key<T> key) {
    return myUserData.getUserData(key);
  }

  public <T> void putUserData(Key<T> key, T value) {
    myUserData.putUserData(key, value);
  }

  /**
   * A copy with the same settings; the copy's user data starts empty.
   */
  public RunConfigurationBase clone() {
    try {
      final RunConfigurationBase copy = (RunConfigurationBase)super.clone();
      copy.myUserData = new UserDataHolderBase();
      return copy;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  public String toString() {
    return getType().getDisplayName() + ": " + myName;
  }
}
