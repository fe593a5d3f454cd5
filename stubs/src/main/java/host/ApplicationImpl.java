// Stand-in for the IDE host platform: the application: reads every plugin.xml, creates the application components,
// gives extensions and actions, and saves the application state on exit.
package host;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.KeyboardShortcut;
import com.intellij.openapi.actionSystem.Shortcut;
import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Disposer;
import com.intellij.util.messages.MessageBus;
import org.jdom.Attribute;
import org.jdom.Element;

import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

public class ApplicationImpl extends ComponentContainer implements Application {
  public static final String UNIT_TEST_MODE_PROPERTY = "host.unit.test.mode";

  private final PluginRegistry myRegistry = new PluginRegistry();
  private final MessageBus myMessageBus = new MessageBus();
  private final ExecutorService myPool = Executors.newCachedThreadPool();
  private final AtomicInteger myRunningTasks = new AtomicInteger();
  private final Map<String, Object[]> myExtensions = new HashMap<String, Object[]>();
  private final AtomicInteger myPooledTasks = new AtomicInteger();

  private ApplicationImpl() {
    super(null, "application");
  }

  public static ApplicationImpl getInstance() {
    return (ApplicationImpl)ApplicationManager.getApplication();
  }

  static PluginRegistry getRegistry() {
    return getInstance().myRegistry;
  }

  /**
   * Starts the application once: the plugin descriptors are read and the application components
   * created.
   */
  public static synchronized ApplicationImpl start() {
    if (getInstance() == null) {
      ApplicationManager.setApplication(new ApplicationImpl());
      getInstance().createComponents();
      Keymap.install();
    }
    return getInstance();
  }

  public void exit() throws IOException {
    save();
    Disposer.dispose(this);
    ApplicationManager.setApplication(null);
  }

  protected String expandMacros(String file) {
    return file.replace("$APP_CONFIG$", PathManager.getConfigPath()).replace("$OPTIONS$", PathManager.getOptionsPath());
  }

  /**
   * Only this object's monitor orders write actions here, and read actions are not held off,
   * unlike the IDE, which runs a write action on the event thread once all read actions have
   * ended.
   */
  public void runWriteAction(Runnable action) {
    synchronized (this) {
      action.run();
    }
  }

  public <T> T runWriteAction(Computable<T> computation) {
    synchronized (this) {
      return computation.compute();
    }
  }

  /**
   * Runs the action at once on the calling thread without taking any lock, unlike the IDE, which
   * holds the read lock while a read action runs, so here a read action does not wait for a write
   * action in progress.
   */
  public void runReadAction(Runnable action) {
    action.run();
  }

  public <T> T runReadAction(Computable<T> computation) {
    return computation.compute();
  }

  public void invokeLater(Runnable runnable) {
    SwingUtilities.invokeLater(runnable);
  }

  /**
   * The modality state is ignored, so the runnable may run while a modal dialog shows, unlike the
   * IDE, which holds it back until that state allows it.
   */
  public void invokeLater(Runnable runnable, ModalityState state) {
    invokeLater(runnable);
  }

  public ModalityState getCurrentModalityState() {
    return ModalityState.current();
  }

  public void invokeAndWait(Runnable runnable) {
    if (isDispatchThread()) {
      runnable.run();
      return;
    }
    try {
      SwingUtilities.invokeAndWait(runnable);
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public boolean isDispatchThread() {
    return SwingUtilities.isEventDispatchThread();
  }

  public boolean isUnitTestMode() {
    return Boolean.getBoolean(UNIT_TEST_MODE_PROPERTY);
  }

  public boolean isHeadlessEnvironment() {
    return GraphicsEnvironment.isHeadless();
  }

  public Future<?> executeOnPooledThread(final Runnable action) {
    myRunningTasks.incrementAndGet();
    return myPool.submit(new Runnable() {
      public void run() {
        try {
          action.run();
        }
        finally {
          myRunningTasks.decrementAndGet();
        }
      }
    });
  }

  /**
   * Whether a pooled task (such as a background task) has not ended yet.
   */
  public boolean hasRunningTasks() {
    return myRunningTasks.get() > 0;
  }

  public MessageBus getMessageBus() {
    return myMessageBus;
  }

  @SuppressWarnings("unchecked")
  public synchronized <T> T[] getExtensions(String extensionPoint) {
    Object[] extensions = myExtensions.get(extensionPoint);
    if (extensions == null) {
      final String type = myRegistry.getExtensionPointType(extensionPoint);
      if (type == null) {
        throw new IllegalArgumentException("No extension point " + extensionPoint + " is declared");
      }
      final List<Element> elements = myRegistry.getExtensions(extensionPoint);
      extensions = (Object[])Array.newInstance(loadClass(type), elements.size());
      for (int i = 0; i < extensions.length; i++) {
        extensions[i] = createExtension(elements.get(i), type);
      }
      myExtensions.put(extensionPoint, extensions);
    }
    return (T[])extensions;
  }

  /**
   * An instance of the class the element names as its implementation, else a bean of the extension
   * point's class with the element's attributes and child elements in its public fields of the same names.
   */
  private Object createExtension(Element element, String beanClass) {
    final String implementation = element.getAttributeValue("implementation");
    if (implementation != null) {
      return instantiate(loadClass(implementation));
    }
    final Object bean = instantiate(loadClass(beanClass));
    for (Object attribute : element.getAttributes()) {
      try {
        bean.getClass().getField(((Attribute)attribute).getName()).set(bean, ((Attribute)attribute).getValue());
      }
      catch (Exception e) {
        throw new IllegalStateException("No field " + ((Attribute)attribute).getName() + " in " + beanClass, e);
      }
    }
    for (Object child : element.getChildren()) {
      try {
        bean.getClass().getField(((Element)child).getName()).set(bean, ((Element)child).getTextTrim());
      }
      catch (Exception e) {
        throw new IllegalStateException("No field " + ((Element)child).getName() + " in " + beanClass, e);
      }
    }
    return bean;
  }

  public AnAction createAction(String id) {
    final Element element = myRegistry.getAction(id);
    if (element == null) {
      return null;
    }
    final AnAction action = "group".equals(element.getName()) ? createGroup(element)
                            : (AnAction)instantiate(loadClass(element.getAttributeValue("class")));
    if (element.getAttributeValue("text") != null) {
      action.getTemplatePresentation().setText(element.getAttributeValue("text"));
    }
    final List<Shortcut> shortcuts = new ArrayList<Shortcut>();
    for (Object shortcut : element.getChildren("keyboard-shortcut")) {
      shortcuts.add(new KeyboardShortcut(KeyStroke.getKeyStroke(((Element)shortcut).getAttributeValue("first-keystroke")), null));
    }
    if (!shortcuts.isEmpty()) {
      action.setShortcutSet(new CustomShortcutSet(shortcuts.toArray(new Shortcut[shortcuts.size()])));
    }
    return action;
  }

  /**
   * A group's actions (its own, or those it refers to by id) and separators.
   */
  private static DefaultActionGroup createGroup(Element element) {
    final DefaultActionGroup group = new DefaultActionGroup();
    for (Object child : element.getChildren()) {
      final Element childElement = (Element)child;
      if ("separator".equals(childElement.getName())) {
        group.addSeparator();
      }
      else if (!"keyboard-shortcut".equals(childElement.getName())) {
        group.add(ActionManager.getInstance().getAction(childElement.getAttributeValue("reference".equals(childElement.getName()) ? "ref" : "id")));
      }
    }
    return group;
  }
}
