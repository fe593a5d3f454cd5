// Stand-in for the IDE host platform: holds the components and services of the application, a project or a module; creates
// them with constructor arguments given by type (the message bus is the application's, shared by all), loads their state
// when created and saves it on exit.
package host;

import com.intellij.openapi.components.BaseComponent;
import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.util.messages.MessageBus;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.util.*;

public abstract class ComponentContainer implements ComponentManager {
  private final ComponentContainer myParent;
  private final String myLevel;
  private final Map<Class, String> myImplementations = new HashMap<Class, String>();
  private final Map<Class, Object> myInstances = new LinkedHashMap<Class, Object>();
  private final List<Object> myComponents = new ArrayList<Object>();
  private final Map<String, Element> myStateFiles = new HashMap<String, Element>();

  protected ComponentContainer(ComponentContainer parent, String level) {
    myParent = parent;
    myLevel = level;
  }

  /**
   * Registers the components and services that plugin.xml declares for this level, then creates
   * the components in their order.
   */
  protected void createComponents() {
    final PluginRegistry registry = ApplicationImpl.getRegistry();
    for (String[] service : registry.getServices(myLevel)) {
      myImplementations.put(loadClass(service[0]), service[1]);
    }
    final List<Class> keys = new ArrayList<Class>();
    for (String[] component : registry.getComponents(myLevel)) {
      final Class key = loadClass(component[0] == null ? component[1] : component[0]);
      myImplementations.put(key, component[1]);
      keys.add(key);
    }
    for (Class key : keys) {
      myComponents.add(getComponent(key));
    }
  }

  public List<Object> getComponents() {
    return myComponents;
  }

  public synchronized <T> T getComponent(Class<T> key) {
    Object instance = myInstances.get(key);
    if (instance == null && myImplementations.containsKey(key)) {
      instance = instantiate(loadClass(myImplementations.remove(key)));
      myInstances.put(key, instance);
      loadState(instance);
      if (instance instanceof BaseComponent) {
        ((BaseComponent)instance).initComponent();
      }
    }
    return key.cast(instance);
  }

  public Object getComponent(String name) {
    for (Object component : myComponents) {
      if (component instanceof BaseComponent && name.equals(((BaseComponent)component).getComponentName())) {
        return component;
      }
    }
    return null;
  }

  /**
   * Calls the public constructor with the most parameters that all resolve: this container or one
   * above it, or a component or service of one of them.
   */
  public Object instantiate(Class aClass) {
    final Constructor[] constructors = aClass.getConstructors();
    Arrays.sort(constructors, new Comparator<Constructor>() {
      public int compare(Constructor c1, Constructor c2) {
        return c2.getParameterTypes().length - c1.getParameterTypes().length;
      }
    });
    for (Constructor constructor : constructors) {
      final Class[] types = constructor.getParameterTypes();
      final Object[] args = new Object[types.length];
      int i = 0;
      while (i < types.length && (args[i] = resolve(types[i])) != null) {
        i++;
      }
      if (i == types.length) {
        try {
          // the public constructor of a package-private class too (nested actions)
          constructor.setAccessible(true);
          return constructor.newInstance(args);
        }
        catch (Exception e) {
          throw new IllegalStateException("Cannot create " + aClass.getName(), e);
        }
      }
    }
    throw new IllegalStateException("No constructor of " + aClass.getName() + " has arguments to be had");
  }

  private Object resolve(Class type) {
    if (type == MessageBus.class) {
      return ApplicationImpl.getInstance().getMessageBus();
    }
    for (ComponentContainer container = this; container != null; container = container.myParent) {
      if (type.isInstance(container)) {
        return container;
      }
      final Object component = container.getComponent(type);
      if (component != null) {
        return component;
      }
    }
    // an application-wide host singleton such as VirtualFileManager
    try {
      final Object instance = type.getMethod("getInstance").invoke(null);
      return type.isInstance(instance) ? instance : null;
    }
    catch (Exception e) {
      return null;
    }
  }

  public static Class loadClass(String name) {
    try {
      return Class.forName(name.trim());
    }
    catch (ClassNotFoundException e) {
      throw new IllegalStateException("plugin.xml names a class that is not there: " + name, e);
    }
  }

  /**
   * The path of a state file: this level's macros, else those of the level above.
   */
  protected String expandMacros(String file) {
    return myParent == null ? file : myParent.expandMacros(file);
  }

  @SuppressWarnings("unchecked")
  private void loadState(Object component) {
    final State state = component.getClass().getAnnotation(State.class);
    if (state == null || !(component instanceof PersistentStateComponent)) {
      return;
    }
    // The stored element is passed on as it is, so this handles only components whose state type
    // is a JDOM Element, unlike the IDE, which also turns the stored XML into a bean of the
    // component's state class.
    for (Object stored : getStateFile(state).getChildren("component")) {
      if (state.name().equals(((Element)stored).getAttributeValue("name"))) {
        ((PersistentStateComponent<Element>)component).loadState((Element)((Element)stored).clone());
      }
    }
  }

  private Element getStateFile(State state) {
    final String path = expandMacros(state.storages()[0].file());
    Element root = myStateFiles.get(path);
    if (root == null) {
      try {
        root = new File(path).isFile() ? new SAXBuilder().build(new File(path)).getRootElement() : new Element(myLevel);
      }
      catch (Exception e) {
        throw new IllegalStateException("Cannot read " + path, e);
      }
      myStateFiles.put(path, root);
    }
    return root;
  }

  /**
   * Writes the state of every component and service created here into its file.
   */
  @SuppressWarnings("unchecked")
  public void save() throws IOException {
    final Set<String> changed = new HashSet<String>();
    for (Object component : new HashSet<Object>(myInstances.values())) {
      final State state = component.getClass().getAnnotation(State.class);
      if (state == null || !(component instanceof PersistentStateComponent)) {
        continue;
      }
      // The state is taken as an Element as it is, unlike the IDE, which also writes a bean state
      // out as XML.
      final Element value = ((PersistentStateComponent<Element>)component).getState();
      if (value == null) {
        continue;
      }
      final Element root = getStateFile(state);
      for (Object stored : new ArrayList<Object>(root.getChildren("component"))) {
        if (state.name().equals(((Element)stored).getAttributeValue("name"))) {
          root.removeContent((Element)stored);
        }
      }
      root.addContent(((Element)value.clone()).setName("component").setAttribute("name", state.name()));
      changed.add(expandMacros(state.storages()[0].file()));
    }
    for (String path : changed) {
      final Element root = myStateFiles.get(path);
      new File(path).getParentFile().mkdirs();
      final OutputStream out = new FileOutputStream(path);
      try {
        new XMLOutputter(Format.getPrettyFormat()).output(new Document((Element)root.clone()), out);
      }
      finally {
        out.close();
      }
    }
  }

  /**
   * Disposes the components; the container's Disposer children go through Disposer.dispose(this).
   */
  public void dispose() {
    for (int i = myComponents.size() - 1; i >= 0; i--) {
      if (myComponents.get(i) instanceof BaseComponent) {
        ((BaseComponent)myComponents.get(i)).disposeComponent();
      }
    }
  }
}
