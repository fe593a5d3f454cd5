/*
 * Holds one application-wide flag and saves it in other.xml as the disabled attribute of a
 * component element. getState writes the flag as "true" or "false", and loadState reads it back; a
 * missing attribute gives false, because Boolean.valueOf of null is false.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;

/**
 * Whether the banner about outdated gems is switched off (an application service).
 */
@State(name = "GemNotifierSettings", storages = {@Storage(id = "other", file = "$APP_CONFIG$/other.xml")})
public class GemNotifierSettings implements PersistentStateComponent<Element> {
  @NonNls private static final String DISABLED_ATTRIBUTE = "disabled";

  // Callers read and set this directly; it is persisted only through getState.
  public boolean isDisabled;

  public static GemNotifierSettings getInstance() {
    return ServiceManager.getService(GemNotifierSettings.class);
  }

  public Element getState() {
    return new Element("component").setAttribute(DISABLED_ATTRIBUTE, String.valueOf(isDisabled));
  }

  public void loadState(Element state) {
    isDisabled = Boolean.valueOf(state.getAttributeValue(DISABLED_ATTRIBUTE));
  }
}
