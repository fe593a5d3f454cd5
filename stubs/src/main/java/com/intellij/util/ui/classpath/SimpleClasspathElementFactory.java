// Stand-in for the IDE host platform: makes class path elements from URLs and libraries.
package com.intellij.util.ui.classpath;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SimpleClasspathElementFactory {
  private SimpleClasspathElementFactory() {
  }

  public static List<SimpleClasspathElement> createElements(String... urls) {
    List<SimpleClasspathElement> result = new ArrayList<SimpleClasspathElement>();
    for (String url : urls) {
      result.add(new UrlElement(url.substring(url.lastIndexOf('/') + 1), Collections.singletonList(url)));
    }
    return result;
  }

  public static List<SimpleClasspathElement> createElements(Library library) {
    return Collections.<SimpleClasspathElement>singletonList(
      new UrlElement(library.getName(), Arrays.asList(library.getUrls(OrderRootType.CLASSES))));
  }

  private static class UrlElement implements SimpleClasspathElement {
    private final String myName;
    private final List<String> myUrls;

    UrlElement(String name, List<String> urls) {
      myName = name;
      myUrls = urls;
    }

    public String getPresentableName() {
      return myName;
    }

    public List<String> getClassesRootUrls() {
      return myUrls;
    }

    public boolean equals(Object o) {
      return o instanceof UrlElement && myUrls.equals(((UrlElement)o).myUrls);
    }

    public int hashCode() {
      return myUrls.hashCode();
    }
  }
}
