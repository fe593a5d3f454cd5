// Stand-in for the IDE host platform: reads and writes an object's public fields as option elements.
package com.intellij.openapi.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import org.jdom.Element;

public class DefaultJDOMExternalizer {
  private DefaultJDOMExternalizer() {
  }

  public static void writeExternal(Object object, Element element) throws WriteExternalException {
    try {
      for (Field field : object.getClass().getFields()) {
        if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) continue;
        Object value = field.get(object);
        Element option = new Element("option").setAttribute("name", field.getName());
        if (value != null) option.setAttribute("value", value.toString());
        element.addContent(option);
      }
    }
    catch (IllegalAccessException e) {
      throw new WriteExternalException(e.getMessage());
    }
  }

  public static void readExternal(Object object, Element element) throws InvalidDataException {
    try {
      for (Object child : element.getChildren("option")) {
        Element option = (Element)child;
        Field field;
        try {
          field = object.getClass().getField(option.getAttributeValue("name"));
        }
        catch (NoSuchFieldException e) {
          continue;
        }
        String value = option.getAttributeValue("value");
        Class type = field.getType();
        // Only boolean and int fields are converted here, and other types get the string; the
        // platform externalizer also converts types such as long, float and double.
        field.set(object, value == null ? null : type == boolean.class ? Boolean.valueOf(value) : type == int.class ? Integer.valueOf(value) : value);
      }
    }
    catch (IllegalAccessException e) {
      throw new InvalidDataException(e.getMessage());
    }
  }
}
