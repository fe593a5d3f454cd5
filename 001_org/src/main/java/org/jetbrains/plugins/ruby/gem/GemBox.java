package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The gems installed under one gem root ("<gem home>/gems"), one per gem folder, each with a library
 * named by GemInfo.getLibraryName in the application library table.
 */
class GemBox {
  private final String myUrl;
  // gem folder url -> gem
  private final Map<String, GemInfo> myGems = new LinkedHashMap<String, GemInfo>();

  GemBox(@NotNull String rootUrl) {
    this(rootUrl, true);
  }

  private GemBox(String rootUrl, boolean scan) {
    myUrl = rootUrl;
    if (scan) {
      updateGems();
    }
  }

  /**
   * A box from its state; gems whose stored state is stale are read again from their folders.
   */
  @Nullable
  static GemBox create(@NotNull Element element) {
    final String url = element.getAttributeValue(GemManager.URL);
    if (!GemManager.GEM_BOX.equals(element.getName()) || url == null) {
      return null;
    }
    final GemBox box = new GemBox(url, false);
    for (Object child : element.getChildren()) {
      GemInfo gem = GemInfo.create((Element)child);
      if (gem == null) {
        final String gemUrl = ((Element)child).getAttributeValue(GemManager.URL);
        final VirtualFile gemDir = gemUrl != null ? VirtualFileManager.getInstance().findFileByUrl(gemUrl) : null;
        gem = gemDir != null ? GemInfo.create(gemDir) : null;
      }
      if (gem != null) {
        box.myGems.put(gem.getUrl(), gem);
      }
    }
    return box;
  }

  @NotNull
  synchronized Element getState() {
    final Element element = new Element(GemManager.GEM_BOX);
    element.setAttribute(GemManager.URL, myUrl);
    for (GemInfo gem : myGems.values()) {
      element.addContent(gem.getState());
    }
    return element;
  }

  @NotNull
  String getUrl() {
    return myUrl;
  }

  @Nullable
  VirtualFile getRoot(boolean refresh) {
    final VirtualFileManager manager = VirtualFileManager.getInstance();
    return refresh ? manager.refreshAndFindFileByUrl(myUrl) : manager.findFileByUrl(myUrl);
  }

  synchronized void addGem(@NotNull VirtualFile gemDir) {
    if (!GemUtil.isFilteredGemChild(gemDir)) {
      final GemInfo gem = GemInfo.create(gemDir);
      if (gem != null) {
        myGems.put(gemDir.getUrl(), gem);
      }
    }
  }

  synchronized void removeGem(@NotNull VirtualFile gemDir) {
    myGems.remove(gemDir.getUrl());
  }

  /**
   * Reads the gem folders under the root again: new ones are added, gone ones dropped.
   */
  synchronized void updateGems() {
    final VirtualFile root = getRoot(false);
    final Map<String, GemInfo> gems = new LinkedHashMap<String, GemInfo>();
    if (root != null) {
      for (VirtualFile child : root.getChildren()) {
        if (!GemUtil.isFilteredGemChild(child)) {
          final GemInfo known = myGems.get(child.getUrl());
          final GemInfo gem = known != null ? known : GemInfo.create(child);
          if (gem != null) {
            gems.put(child.getUrl(), gem);
          }
        }
      }
    }
    myGems.clear();
    myGems.putAll(gems);
  }

  @NotNull
  synchronized Collection<GemInfo> getAllGems() {
    return new ArrayList<GemInfo>(myGems.values());
  }

  @NotNull
  synchronized Collection<GemInfo> findGem(@NotNull String name, @Nullable String version) {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (GemInfo gem : myGems.values()) {
      if (gem.getName().equals(name) && (version == null || gem.getVersion().equals(version))) {
        result.add(gem);
      }
    }
    return result;
  }

  /**
   * Creates the libraries of the box's gems that the table lacks, and removes those of gems that
   * are gone from the root.
   */
  synchronized void updateLibraries(@NotNull LibraryTable.ModifiableModel model) {
    for (GemInfo gem : myGems.values()) {
      if (gem.getLibrary(model) == null) {
        final Library library = model.createLibrary(gem.getLibraryName());
        final VirtualFile libFolder = gem.getLibFolder();
        final Library.ModifiableModel libraryModel = library.getModifiableModel();
        libraryModel.addRoot(libFolder != null ? libFolder.getUrl() : gem.getUrl(), OrderRootType.CLASSES);
        libraryModel.commit();
      }
    }
    for (Library library : ownLibraries(model)) {
      final GemInfo gem = GemInfo.create(library.getName());
      if (gem != null && !myGems.containsKey(gem.getUrl())) {
        model.removeLibrary(library);
      }
    }
  }

  // the gem libraries of gem folders under this root
  private List<Library> ownLibraries(LibraryTable.ModifiableModel model) {
    final String rootPath = VfsUtil.urlToPath(myUrl) + "/";
    final List<Library> result = new ArrayList<Library>();
    for (Library library : model.getLibraries()) {
      final GemInfo gem = GemInfo.create(library.getName());
      if (gem != null && VfsUtil.urlToPath(gem.getUrl()).startsWith(rootPath)) {
        result.add(library);
      }
    }
    return result;
  }

  /**
   * Removes the box's libraries, unless the root still belongs to an SDK, whose live box uses them.
   * Called inside a write action.
   */
  void disposeContents() {
    if (GemManager.getInstance().urlToSdks.containsKey(myUrl)) {
      return;
    }
    final LibraryTable.ModifiableModel model = GemModificationUtil.getLibraryTableModifiableModel();
    for (Library library : ownLibraries(model)) {
      model.removeLibrary(library);
    }
    model.commit();
  }
}
