// Stand-in for the IDE host platform: application-wide named values, kept in $APP_CONFIG$/other.xml (an application
// service); a project's own are a ProjectPropertiesComponent.
package com.intellij.ide.util;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import org.jdom.Element;

import java.util.Map;
import java.util.TreeMap;

@State(name = "PropertiesComponent", storages = {@Storage(id = "other", file = "$APP_CONFIG$/other.xml")})
public class PropertiesComponent implements PersistentStateComponent<Element> {
  private final Map<String, String> myValues = new TreeMap<String, String>();

  public static PropertiesComponent getInstance() {
    return ServiceManager.getService(PropertiesComponent.class);
  }

  public static PropertiesComponent getInstance(Project project) {
    return ServiceManager.getService(project, PropertiesComponent.class);
  }

  public synchronized String getValue(String name) {
    return myValues.get(name);
  }

  /**
   * The value, set to the default first when there is none.
   */
  public synchronized String getOrInit(String name, String defaultValue) {
    if (getValue(name) == null) {
      setValue(name, defaultValue);
    }
    return getValue(name);
  }

  public synchronized void setValue(String name, String value) {
    myValues.put(name, value);
  }

  public boolean isTrueValue(String name) {
    return Boolean.valueOf(getValue(name));
  }

  public synchronized Element getState() {
    final Element state = new Element("component");
    for (Map.Entry<String, String> entry : myValues.entrySet()) {
      state.addContent(new Element("property").setAttribute("name", entry.getKey()).setAttribute("value", entry.getValue()));
    }
    return state;
  }

  public synchronized void loadState(Element state) {
    myValues.clear();
    for (Object o : state.getChildren("property")) {
      myValues.put(((Element)o).getAttributeValue("name"), ((Element)o).getAttributeValue("value"));
    }
  }

  public synchronized boolean isValueSet(String name) {
    return getValue(name) != null;
  }
}
