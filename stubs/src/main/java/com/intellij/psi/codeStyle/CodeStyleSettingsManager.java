// Stand-in for the IDE host platform: a project's code style settings, kept in .idea/misc.xml as options (a project
// service).
package com.intellij.psi.codeStyle;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

import java.lang.reflect.Field;

@State(name = "CodeStyleSettingsManager", storages = {@Storage(id = "default", file = "$PROJECT_FILE$")})
public class CodeStyleSettingsManager implements PersistentStateComponent<Element> {
  private final CodeStyleSettings mySettings = new CodeStyleSettings();

  public static CodeStyleSettingsManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, CodeStyleSettingsManager.class);
  }

  @NotNull
  public static CodeStyleSettings getSettings(@NotNull Project project) {
    return getInstance(project).getCurrentSettings();
  }

  // Always this manager's one settings object, whereas the platform can hand back the shared
  // scheme's settings when per-project settings are off.
  @NotNull
  public CodeStyleSettings getCurrentSettings() {
    return mySettings;
  }

  public Element getState() {
    final Element state = new Element("state");
    try {
      for (Field field : CodeStyleSettings.class.getFields()) {
        state.addContent(new Element("option").setAttribute("name", field.getName()).setAttribute("value", String.valueOf(field.get(mySettings))));
      }
    }
    catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
    return state;
  }

  public void loadState(Element state) {
    for (Object option : state.getChildren("option")) {
      final String value = ((Element)option).getAttributeValue("value");
      try {
        final Field field = CodeStyleSettings.class.getField(((Element)option).getAttributeValue("name"));
        field.set(mySettings, field.getType() == boolean.class ? (Object)Boolean.valueOf(value) : Integer.valueOf(value));
      }
      catch (Exception e) {
        // an option this host does not know, or a value that is no number: the default stays
      }
    }
  }
}
