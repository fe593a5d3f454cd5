// Stand-in for the IDE host platform: JDOM helpers.
package com.intellij.openapi.util;

import org.jdom.Document;
import java.io.IOException;
import java.io.InputStream;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * writeElement gives compact output with no indenting, unlike the platform, which indents nested
 * elements.
 */
public class JDOMUtil {
  private JDOMUtil() {
  }

  public static String writeElement(Element element, String lineSeparator) {
    Format format = Format.getCompactFormat().setLineSeparator(lineSeparator);
    return new XMLOutputter(format).outputString(element);
  }

  public static Document loadDocument(InputStream stream) throws JDOMException, IOException {
    try {
      return new SAXBuilder().build(stream);
    }
    finally {
      stream.close();
    }
  }

  /**
   * The text with the characters that XML cannot hold replaced by '?'.
   */
  public static String legalizeText(String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      result.append(Verifier.isXMLCharacter(c) ? c : '?');
    }
    return result.toString();
  }
}
