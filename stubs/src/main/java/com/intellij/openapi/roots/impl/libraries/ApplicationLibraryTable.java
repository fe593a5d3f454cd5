// Stand-in for the IDE host platform: the application's libraries with their root urls, kept in the config folder.
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import org.jdom.Element;

import java.util.*;

@State(name = "libraryTable", storages = {@Storage(id = "default", file = "$APP_CONFIG$/applicationLibraries.xml")})
public class ApplicationLibraryTable implements LibraryTable, PersistentStateComponent<Element> {
  private static final OrderRootType[] ROOT_TYPES = {OrderRootType.CLASSES, OrderRootType.SOURCES};

  private final Map<String, LibraryImpl> myLibraries = new LinkedHashMap<String, LibraryImpl>();

  public synchronized Library[] getLibraries() {
    return myLibraries.values().toArray(new Library[myLibraries.size()]);
  }

  public synchronized Library getLibraryByName(String name) {
    return myLibraries.get(name);
  }

  public synchronized ModifiableModel getModifiableModel() {
    final Map<String, LibraryImpl> libraries = new LinkedHashMap<String, LibraryImpl>(myLibraries);
    return new ModifiableModel() {
      public Library createLibrary(String name) {
        final LibraryImpl library = new LibraryImpl(name);
        libraries.put(name, library);
        return library;
      }

      public void removeLibrary(Library library) {
        libraries.remove(library.getName());
      }

      public Library getLibraryByName(String name) {
        return libraries.get(name);
      }

      public Library[] getLibraries() {
        return libraries.values().toArray(new Library[libraries.size()]);
      }

      public void commit() {
        synchronized (ApplicationLibraryTable.this) {
          myLibraries.clear();
          myLibraries.putAll(libraries);
        }
      }
    };
  }

  public synchronized Element getState() {
    final Element state = new Element("component");
    for (LibraryImpl library : myLibraries.values()) {
      final Element element = new Element("library").setAttribute("name", library.getName());
      for (OrderRootType type : ROOT_TYPES) {
        for (String url : library.getUrls(type)) {
          // Each root becomes a root element with a type attribute in this stub, unlike the
          // platform, which nests roots under an element named for their type, such as CLASSES.
          element.addContent(new Element("root").setAttribute("type", type.name()).setAttribute("url", url));
        }
      }
      state.addContent(element);
    }
    return state;
  }

  public synchronized void loadState(Element state) {
    myLibraries.clear();
    for (Object o : state.getChildren("library")) {
      final LibraryImpl library = new LibraryImpl(((Element)o).getAttributeValue("name"));
      for (Object root : ((Element)o).getChildren("root")) {
        final String type = ((Element)root).getAttributeValue("type");
        // Only CLASSES and SOURCES are known here, and any other type is read as CLASSES, while
        // the platform also keeps types such as JAVADOC.
        library.urls(type.equals(OrderRootType.SOURCES.name()) ? OrderRootType.SOURCES : OrderRootType.CLASSES)
          .add(((Element)root).getAttributeValue("url"));
      }
      myLibraries.put(library.getName(), library);
    }
  }

  private static class LibraryImpl implements Library {
    private final String myName;
    private final Map<OrderRootType, List<String>> myUrls = new HashMap<OrderRootType, List<String>>();

    LibraryImpl(String name) {
      myName = name;
    }

    synchronized List<String> urls(OrderRootType type) {
      if (!myUrls.containsKey(type)) {
        myUrls.put(type, new ArrayList<String>());
      }
      return myUrls.get(type);
    }

    public String getName() {
      return myName;
    }

    public synchronized String[] getUrls(OrderRootType type) {
      return urls(type).toArray(new String[0]);
    }

    public VirtualFile[] getFiles(OrderRootType type) {
      final List<VirtualFile> files = new ArrayList<VirtualFile>();
      for (String url : getUrls(type)) {
        final VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        if (file != null) {
          files.add(file);
        }
      }
      return files.toArray(new VirtualFile[files.size()]);
    }

    public ModifiableModel getModifiableModel() {
      final Map<OrderRootType, List<String>> urls = new HashMap<OrderRootType, List<String>>();
      for (OrderRootType type : ROOT_TYPES) {
        urls.put(type, new ArrayList<String>(urls(type)));
      }
      return new ModifiableModel() {
        public void addRoot(String url, OrderRootType type) {
          urls.get(type).add(url);
        }

        public void removeRoot(String url, OrderRootType type) {
          urls.get(type).remove(url);
        }

        public void commit() {
          synchronized (LibraryImpl.this) {
            myUrls.clear();
            myUrls.putAll(urls);
          }
        }
      };
    }
  }
}
