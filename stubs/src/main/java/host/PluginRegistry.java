// Stand-in for the IDE host platform: what every META-INF/plugin.xml on the class path declares: components and
// services by level, extension points with their extensions, and actions.
package host;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;

import java.net.URL;
import java.util.*;

public class PluginRegistry {
  private static final String[] LEVELS = {"application", "project", "module"};

  private final Map<String, List<String[]>> myComponents = new HashMap<String, List<String[]>>();
  private final Map<String, List<String[]>> myServices = new HashMap<String, List<String[]>>();
  private final Map<String, String> myExtensionPoints = new HashMap<String, String>();
  private final Map<String, List<Element>> myExtensions = new HashMap<String, List<Element>>();
  private final Map<String, Element> myActions = new HashMap<String, Element>();

  PluginRegistry() {
    for (String level : LEVELS) {
      myComponents.put(level, new ArrayList<String[]>());
      myServices.put(level, new ArrayList<String[]>());
    }
    try {
      final Enumeration<URL> urls = getClass().getClassLoader().getResources("META-INF/plugin.xml");
      while (urls.hasMoreElements()) {
        read(new SAXBuilder().build(urls.nextElement()).getRootElement());
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Cannot read the plugin descriptors", e);
    }
  }

  private void read(Element plugin) {
    final String id = plugin.getChildTextTrim("id");
    for (String level : LEVELS) {
      for (Object components : plugin.getChildren(level + "-components")) {
        for (Object component : ((Element)components).getChildren("component")) {
          myComponents.get(level).add(new String[]{((Element)component).getChildTextTrim("interface-class"),
            ((Element)component).getChildTextTrim("implementation-class")});
        }
      }
    }
    for (Object points : plugin.getChildren("extensionPoints")) {
      for (Object o : ((Element)points).getChildren("extensionPoint")) {
        final Element point = (Element)o;
        final String qualifiedName = point.getAttributeValue("qualifiedName");
        final String type = point.getAttributeValue("interface");
        myExtensionPoints.put(qualifiedName != null ? qualifiedName : id + "." + point.getAttributeValue("name"),
                              type != null ? type : point.getAttributeValue("beanClass"));
      }
    }
    for (Object extensions : plugin.getChildren("extensions")) {
      // The namespace comes only from defaultExtensionNs. The platform also accepts it in an xmlns
      // attribute, but this stub ignores that, so such extensions are filed under a key beginning
      // "null.".
      final String namespace = ((Element)extensions).getAttributeValue("defaultExtensionNs");
      for (Object o : ((Element)extensions).getChildren()) {
        final Element extension = (Element)o;
        final String name = extension.getName();
        // applicationService, projectService, moduleService
        final List<String[]> services = name.endsWith("Service") ? myServices.get(name.substring(0, name.length() - "Service".length())) : null;
        if (services != null) {
          // When serviceInterface is absent, this stub stores null as the interface. The platform
          // uses the serviceImplementation class as the interface in that case.
          services.add(new String[]{extension.getAttributeValue("serviceInterface"), extension.getAttributeValue("serviceImplementation")});
        }
        else {
          final String point = namespace + "." + name;
          if (!myExtensions.containsKey(point)) {
            myExtensions.put(point, new ArrayList<Element>());
          }
          myExtensions.get(point).add(extension);
        }
      }
    }
    for (Object actions : plugin.getChildren("actions")) {
      // actions and groups, by id
      for (Iterator it = ((Element)actions).getDescendants(new ElementFilter()); it.hasNext(); ) {
        final Element action = (Element)it.next();
        if (action.getAttributeValue("id") != null) {
          myActions.put(action.getAttributeValue("id"), action);
        }
      }
    }
  }

  public List<String[]> getComponents(String level) {
    return myComponents.get(level);
  }

  public List<String[]> getServices(String level) {
    return myServices.get(level);
  }

  public String getExtensionPointType(String name) {
    return myExtensionPoints.get(name);
  }

  public List<Element> getExtensions(String name) {
    final List<Element> extensions = myExtensions.get(name);
    return extensions == null ? Collections.<Element>emptyList() : extensions;
  }

  public List<String> getActionIdsWithShortcuts() {
    final List<String> ids = new ArrayList<String>();
    for (Map.Entry<String, Element> action : myActions.entrySet()) {
      if (action.getValue().getChild("keyboard-shortcut") != null) ids.add(action.getKey());
    }
    return ids;
  }

  public Element getAction(String id) {
    return myActions.get(id);
  }
}
