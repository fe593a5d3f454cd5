// Stand-in for the IDE host platform: a module's content roots, excluded folders, library dependencies and SDK; all but
// the SDK are saved in the module file.
package com.intellij.openapi.roots;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.LibraryOrderEntryImpl;
import com.intellij.openapi.vfs.VirtualFile;
import org.jdom.Element;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(name = "NewModuleRootManager", storages = {@Storage(id = "default", file = "$MODULE_FILE$")})
public class ModuleRootManager implements PersistentStateComponent<Element> {
  private final Module myModule;
  private final List<ContentEntry> myContentEntries = new ArrayList<ContentEntry>();
  private final List<OrderEntry> myOrderEntries = new ArrayList<OrderEntry>();
  private Sdk mySdk;
  private final ModuleFileIndex myFileIndex = new ModuleFileIndex(this);

  public ModuleRootManager(Module module) {
    myModule = module;
  }

  public static ModuleRootManager getInstance(@NotNull Module module) {
    return module.getComponent(ModuleRootManager.class);
  }

  @NotNull
  public Module getModule() {
    return myModule;
  }

  public ContentEntry[] getContentEntries() {
    return myContentEntries.toArray(new ContentEntry[myContentEntries.size()]);
  }

  public VirtualFile[] getContentRoots() {
    final List<VirtualFile> roots = new ArrayList<VirtualFile>();
    for (ContentEntry entry : myContentEntries) {
      if (entry.getFile() != null) {
        roots.add(entry.getFile());
      }
    }
    return roots.toArray(new VirtualFile[roots.size()]);
  }

  @NotNull
  public ModuleFileIndex getFileIndex() {
    return myFileIndex;
  }

  // Only library entries read from the module file are listed in this stub; the platform's list
  // also holds the module's own source entry and its SDK entry.
  public OrderEntry[] getOrderEntries() {
    return myOrderEntries.toArray(new OrderEntry[myOrderEntries.size()]);
  }

  @Nullable
  public Sdk getSdk() {
    return mySdk;
  }

  @NotNull
  public ModifiableRootModel getModifiableModel() {
    return new ModifiableRootModel(this);
  }

  void setRoots(List<ContentEntry> contentEntries, List<OrderEntry> orderEntries, Sdk sdk) {
    myContentEntries.clear();
    myContentEntries.addAll(contentEntries);
    myOrderEntries.clear();
    myOrderEntries.addAll(orderEntries);
    mySdk = sdk;
  }

  public Element getState() {
    final Element state = new Element("component");
    for (ContentEntry entry : myContentEntries) {
      final Element content = new Element("content").setAttribute("url", entry.getUrl());
      for (String url : entry.getExcludeFolderUrls()) {
        content.addContent(new Element("excludeFolder").setAttribute("url", url));
      }
      state.addContent(content);
    }
    for (OrderEntry entry : myOrderEntries) {
      // Each order entry is cast to a library entry here, while the platform also writes module,
      // SDK and source entries to the module file.
      final LibraryOrderEntry library = (LibraryOrderEntry)entry;
      state.addContent(new Element("orderEntry").setAttribute("type", "library").setAttribute("name", library.getLibraryName())
                         .setAttribute("level", library.getLibraryLevel()).setAttribute("scope", library.getScope().name()));
    }
    return state;
  }

  public void loadState(Element state) {
    myContentEntries.clear();
    for (Object content : state.getChildren("content")) {
      final List<String> excludes = new ArrayList<String>();
      for (Object exclude : ((Element)content).getChildren("excludeFolder")) {
        excludes.add(((Element)exclude).getAttributeValue("url"));
      }
      myContentEntries.add(new ContentEntry(((Element)content).getAttributeValue("url"), excludes));
    }
    myOrderEntries.clear();
    for (Object o : state.getChildren("orderEntry")) {
      final Element entry = (Element)o;
      myOrderEntries.add(new LibraryOrderEntryImpl(entry.getAttributeValue("name"), entry.getAttributeValue("level"),
                                                   DependencyScope.valueOf(entry.getAttributeValue("scope"))));
    }
  }
}
