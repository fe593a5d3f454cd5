/*
 * Keeps one application-wide registry that maps each Ruby SDK name to the gem root URLs it uses,
 * holds one GemBox per root URL, and turns the gems in those roots into application library table
 * entries that modules can attach. SDK table events and virtual file events drive the registry:
 * adding, renaming or removing a Ruby SDK adds or drops its root mappings, and creating or
 * deleting a file directly inside a root updates that root's box and libraries. Dropped boxes wait
 * in removedBoxes, and librariesDirty records that the library table lags behind, until
 * flushLibraries disposes those boxes and recommits every box's libraries. Static helpers read,
 * add, remove and repair gem library entries on a module's root model, and they flush pending
 * library changes first. The registry is saved to and restored from XML, and each change is
 * announced to registered GemSetListener objects.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.Application;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ApplicationComponent;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.DependencyScope;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileCopyEvent;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jdom.filter.ElementFilter;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerPathBasedUtil;
import org.jetbrains.plugins.ruby.gem.module.GemRequirementsHolder;
import org.jetbrains.plugins.ruby.gem.module.ModuleGemProvider;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.rails.gems.DirectoryGemsProvider;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Persisted in gemmanager.xml under the application config directory. gemBoxes holds one GemBox
 * per gem root URL; every URL listed in sdkToUrls is expected to have a box there, and getAllGems
 * and refresh assert this.
 */
@State(
    name = "GemManagerSettings",
    storages = {
        @Storage(id = "main", file = "$APP_CONFIG$/gemmanager.xml")
    }
)
public class GemManager implements ApplicationComponent, PersistentStateComponent<Element> {
  // Logger for the registry; it also carries the unit-test-mode check and the gem install
  // diagnostic assertion.
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.GemManager");

  // Name under which getInstance looks up the component; getComponentName returns the same value.
  @NonNls private static final String COMPONENT_NAME = "GemManager";
  // Tag of the root element that getState builds.
  @NonNls private static final String ROOT_TAG = "gemManager";
  // Wraps the serialized state of every GemBox.
  @NonNls private static final String PRECIOUS_TAG = "myPrecious";
  // Wraps one SDK_TO_GEM_TAG element per SDK name in sdkToUrls.
  @NonNls private static final String SDK_TO_GEMS_TAG = "sdk2gems";
  @NonNls private static final String SDK_TO_GEM_TAG = "sdk2gem";
  // Attribute that holds the SDK name on each SDK_TO_GEM_TAG element.
  @NonNls private static final String SDK_ATTR = "sdk";
  // Names the child element that holds one root URL of an SDK inside an SDK_TO_GEM_TAG element.
  @NonNls protected static final String GEM_BOX = "gemBox";
  @NonNls protected static final String URL = "url";

  // Shared read-only empty result that getGemRootUrlsForSDK returns for a null or unregistered
  // SDK.
  private static final Set<String> EMPTY_URLS = Collections.unmodifiableSet(new HashSet<String>());

  // Reacts to Ruby SDKs being added, removed or renamed; subscribed in initComponent.
  private final ProjectJdkTable.Listener jdkListener;
  // Reacts to file creation, deletion, moves, copies and Gemfile edits; registered in
  // initComponent and removed in disposeComponent.
  private final VirtualFileListener fileListener;

  // precious state
  private final HashMap<String /*root url*/, GemBox> gemBoxes = new HashMap<String, GemBox>();
  // Keyed by the file-system paths that updateWatchedRoots computes (drive roots on Windows), not
  // by root URLs; holds the watch request to cancel once no box lives under that key.
  private final HashMap<String /*root url*/, LocalFileSystem.WatchRequest> watchRequests =
      new HashMap<String, LocalFileSystem.WatchRequest>();
  // Paired with urlToSdks as two directions of one relation: every put and remove in this class is
  // applied to both, so a root URL whose key vanishes from urlToSdks is shared by no SDK and its
  // box can be dropped.
  private final MultiValuesMap<String /*sdk name*/, String /*root url*/> sdkToUrls = new MultiValuesMap<String, String>(true);

  // internals
  final MultiValuesMap<String /*root url*/, String /*sdk name*/> urlToSdks = new MultiValuesMap<String, String>();
  // Boxes already taken out of gemBoxes whose contents are not yet disposed; disposeRemovedBoxes
  // empties the list.
  final List<GemBox> removedBoxes = new ArrayList<GemBox>();
  // Set whenever a box is added to or removed from gemBoxes; cleared only after commitLibraries
  // has rebuilt and committed the library table.
  boolean librariesDirty;
  // Synchronized so listeners can be added or removed from any thread; notifyGemSetChanged
  // iterates a copy.
  private final List<GemSetListener> listeners = Collections.synchronizedList(new ArrayList<GemSetListener>());

  // Looks the component up by COMPONENT_NAME on the application, so there is one registry per
  // application.
  public static GemManager getInstance() {
    return (GemManager)ApplicationManager.getApplication().getComponent(COMPONENT_NAME);
  }

  /**
   * The registry that keeps the SDK's gems: one for all SDKs.
   */
  public static GemManager getInstance(@Nullable Sdk sdk) {
    // The SDK argument is not used; every SDK shares the single registry.
    return getInstance();
  }

  /**
   * Attaches to the model the SDK's gems that satisfy the requirements, and installs into the SDK and attaches gems
   * for the others; what fails is put into the errors.
   */
  public void installOrAttachGems(@NotNull Module module, @NotNull Collection<GemRequirement> requirements,
                                  @NotNull Map<GemDependency, String> errors, @NotNull Set<GemRequirement> dependencies,
                                  @NotNull ModifiableRootModel model) {
    // Without an SDK no gems can be found or installed, so the model is left untouched.
    final Sdk sdk = model.getSdk();
    if (sdk == null) {
      return;
    }
    // Each requirement is matched against the SDK's gems plus path-based Bundler gems; a set drops
    // a gem matched by several requirements.
    final Set<GemInfo> gems = new HashSet<GemInfo>();
    final List<GemRequirement> missing = new ArrayList<GemRequirement>();
    for (GemRequirement requirement : requirements) {
      final GemInfo gem = GemSearchUtil.findGem(getAllGems(sdk), requirement);
      if (gem != null) {
        gems.add(gem);
      }
      else {
        missing.add(requirement);
      }
    }
    // The installer is called only when something is missing; it records failures in errors and
    // returns the gems it could provide.
    if (!missing.isEmpty()) {
      gems.addAll(GemInstallUtil.installGemsRequirements(sdk, module, missing, true, false, false, false, false, errors));
    }
    // Gems already present in the module by name and version are skipped there.
    addGemsToModule(model, gems);
  }

  // Builds both listeners but attaches neither; initComponent does that. Each SDK callback defers
  // its work with invokeLater and then runs it inside a write action, since it changes the library
  // table and box state.
  public GemManager() {
    jdkListener = new ProjectJdkTable.Listener() {
      @Override
      public void jdkAdded(final Sdk sdk) {
        if (RubySdkUtil.isRubySDK(sdk)) {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                  // Registers the new SDK's roots and commits libraries at once because
                  // refreshRoots is true.
                  addGemsForSdk(sdk, GemUtil.buildGemUrlsForSDK(sdk), true);
                }
              });
            }
          });
        }
      }

      @Override
      public void jdkRemoved(final Sdk sdk) {
        if (RubySdkUtil.isRubySDK(sdk)) {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                  // Disposes the dropped boxes right away, since the SDK is gone.
                  removeGemsForSdk(sdk.getName(), true);
                }
              });
            }
          });
        }
      }

      @Override
      public void jdkNameChanged(final Sdk sdk, final String previousName) {
        if (RubySdkUtil.isRubySDK(sdk)) {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              ApplicationManager.getApplication().runWriteAction(new Runnable() {
                @Override
                public void run() {
                  // Drops the mappings under the old name without disposing boxes; addGemsForSdk
                  // then creates fresh boxes for any URL that lost its last SDK, and the old boxes
                  // stay in removedBoxes until a later flush.
                  removeGemsForSdk(previousName, false);
                  addGemsForSdk(sdk, GemUtil.buildGemUrlsForSDK(sdk), true);
                }
              });
            }
          });
        }
      }
    };
    fileListener = new VirtualFileListener() {
      @Override
      public void beforePropertyChange(VirtualFilePropertyEvent virtualFilePropertyEvent) {
      }

      @Override
      public void beforeContentsChange(VirtualFileEvent virtualFileEvent) {
      }

      @Override
      public void beforeFileDeletion(VirtualFileEvent virtualFileEvent) {
      }

      @Override
      public void beforeFileMovement(VirtualFileMoveEvent virtualFileMoveEvent) {
      }

      @Override
      public void propertyChanged(VirtualFilePropertyEvent virtualFilePropertyEvent) {
      }

      @Override
      public void contentsChanged(VirtualFileEvent event) {
        // Only a Bundler Gemfile edit matters here; the file itself is passed as the location
        // whose provider caches are cleared.
        if (BundlerUtil.isBundlerGemfile(event.getFile())) {
          invalidateProviderCaches(event.getFile());
        }
      }

      @Override
      public void fileCreated(VirtualFileEvent event) {
        // Takes effect only when the parent folder is a gem root; the parent's provider caches are
        // cleared either way.
        addGemFile(event.getFile());

        invalidateProviderCaches(event.getParent());
      }

      @Override
      public void fileDeleted(VirtualFileEvent event) {
        // Mirrors fileCreated for a file deleted directly inside a gem root.
        removeGemFile(event.getFile());

        invalidateProviderCaches(event.getParent());
      }

      @Override
      public void fileMoved(VirtualFileMoveEvent event) {
        // A move affects both folders, so caches of the new and the old parent are both cleared.
        invalidateProviderCaches(event.getNewParent());
        invalidateProviderCaches(event.getOldParent());
      }

      @Override
      public void fileCopied(VirtualFileCopyEvent event) {
        invalidateProviderCaches(event.getParent());
      }
    };
  }

  // Updates the box, rebuilds its libraries into a fresh library table model and commits that
  // model before notifying listeners with a null SDK, as the change is not tied to one SDK.
  private void addGemFile(VirtualFile file) {
    GemBox box = getBoxForFile(file);
    if (box == null) return;
    final LibraryTable.ModifiableModel libraryTableModifiableModel = GemModificationUtil.getLibraryTableModifiableModel();
    box.addGem(file);
    box.updateLibraries(libraryTableModifiableModel);
    libraryTableModifiableModel.commit();
    notifyGemSetChanged(null);
  }

  // Same order as addGemFile, removing the gem from the box instead.
  private void removeGemFile(VirtualFile file) {
    GemBox box = getBoxForFile(file);
    if (box == null) return;
    final LibraryTable.ModifiableModel libraryTableModifiableModel = GemModificationUtil.getLibraryTableModifiableModel();
    box.removeGem(file);
    box.updateLibraries(libraryTableModifiableModel);
    libraryTableModifiableModel.commit();
    notifyGemSetChanged(null);
  }

  // Matches only files whose direct parent URL is a box root; for a file two levels below a root
  // the parent URL is no key of gemBoxes, so null is returned.
  @Nullable
  private GemBox getBoxForFile(VirtualFile file) {
    VirtualFile parent = file.getParent();
    if (parent == null) return null;
    return gemBoxes.get(parent.getUrl());
  }

  // Unlinks every root URL of the SDK from both mapping tables. A box is dropped only when its URL
  // has no SDK left; for example with URL u mapped to SDKs A and B, removing A keeps u's box, and
  // removing B afterwards drops it. The URL list is copied before the loop because the loop
  // removes from the collection it came from.
  private void removeGemsForSdk(@NotNull String sdkName, boolean disposeBoxes) {
    final Collection<String> urls = sdkToUrls.get(sdkName);
    if (urls == null) return;
    final List<String> removedUrls = new ArrayList<String>();
    removedUrls.addAll(urls);
    for (String url : removedUrls) {
      sdkToUrls.remove(sdkName, url);
      urlToSdks.remove(url, sdkName);
      if (!urlToSdks.containsKey(url)) {
        GemBox removed = gemBoxes.remove(url);
        removedBoxes.add(removed);
        librariesDirty = true;
      }
    }

    // With disposeBoxes false the dropped boxes are only queued; watched roots and listeners are
    // updated in both cases.
    if (disposeBoxes) disposeRemovedBoxes();
    updateWatchedRoots();
    notifyGemSetChanged(null);
  }

  // Disposes queued boxes inside a write action and then clears the queue, so a box is disposed
  // once.
  private void disposeRemovedBoxes() {
    if (removedBoxes.isEmpty()) return;
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        for (GemBox gemBox : removedBoxes) {
          gemBox.disposeContents();
        }
        removedBoxes.clear();
      }
    });
  }

  // Registers each URL for the SDK, creating a GemBox only for a URL no SDK has yet; a root shared
  // by two SDKs keeps one box. Libraries are committed now only when refreshRoots is true,
  // otherwise librariesDirty defers them to a later flush. Listeners are notified even when urls
  // is empty.
  public void addGemsForSdk(@NotNull Sdk sdk, Collection<String> urls, boolean refreshRoots) {
    assert RubySdkUtil.isRubySDK(sdk);
    // add new urls
    for (String url : urls) {
      if (!gemBoxes.containsKey(url)) {
        GemBox box = new GemBox(url);
        gemBoxes.put(url, box);
        librariesDirty = true;
      }
      sdkToUrls.put(sdk.getName(), url);
      urlToSdks.put(url, sdk.getName());
    }
    if (!urls.isEmpty()) {
      if (refreshRoots) {
        commitLibraries();
      }
      updateWatchedRoots();
    }
    notifyGemSetChanged(sdk);
  }

  // Rebuilds the libraries of every box into one library table model in a write action, commits it
  // and only then clears librariesDirty.
  private void commitLibraries() {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      @Override
      public void run() {
        final LibraryTable.ModifiableModel modifiableModel = GemModificationUtil.getLibraryTableModifiableModel();
        updateAllLibraries(modifiableModel);
        modifiableModel.commit();
        librariesDirty = false;
      }
    });
  }

  private void updateAllLibraries(LibraryTable.ModifiableModel modifiableModel) {
    for (GemBox box : gemBoxes.values()) {
      box.updateLibraries(modifiableModel);
    }
  }

  @Override
  @NotNull
  public String getComponentName() {
    return COMPONENT_NAME;
  }

  @Override
  public void initComponent() {
    // The connection is created here and is not kept in a field.
    ApplicationManager.getApplication().getMessageBus().connect().subscribe(ProjectJdkTable.JDK_TABLE_TOPIC, jdkListener);
    VirtualFileManager.getInstance().addVirtualFileListener(fileListener);
  }

  @Override
  public void disposeComponent() {
    VirtualFileManager.getInstance().removeVirtualFileListener(fileListener);
    // Boxes still queued for disposal are disposed when the component shuts down.
    disposeRemovedBoxes();
  }

  // Disposes dropped boxes before recommitting libraries for the boxes still in gemBoxes.
  public void flushLibraries() {
      disposeRemovedBoxes();
      commitLibraries();
  }

  // The returned collection comes from sdkToUrls itself, or is EMPTY_URLS when there is none.
  public Collection<String> getGemRootUrlsForSDK(@Nullable Sdk sdk) {
    final Collection<String> result = sdk != null ? sdkToUrls.get(sdk.getName()) : null;
    return result != null ? result : EMPTY_URLS;
  }

  // True only when at least one root URL is mapped to the SDK's name.
  public boolean isRegistered(@Nullable Sdk sdk) {
    return sdk != null && sdkToUrls.containsKey(sdk.getName());
  }

  // Gathers the gems of every box the SDK maps to, then adds Bundler path-based gems; those are
  // added even for a null or unregistered SDK, so the result can be non-empty without any
  // registered root.
  public Collection<GemInfo> getAllGems(@Nullable Sdk sdk) {
    final Set<GemInfo> result = new HashSet<GemInfo>();
    final Collection<String> urls = sdk != null ? sdkToUrls.get(sdk.getName()) : null;
    if (urls != null) {
      for (String url : urls.toArray(new String[urls.size()])) {
        final GemBox gemBox = gemBoxes.get(url);
        assert gemBox != null;
        result.addAll(gemBox.getAllGems());
      }
    }
    result.addAll(BundlerPathBasedUtil.getPathBasedGems());
    return result;
  }

  // Refreshes each root through refreshVirtualFile; a null collection does nothing.
  private static void refreshVirtualFiles(@Nullable Collection<String> roots) {
    if (roots != null) {
      final String[] rootUrls = roots.toArray(new String[roots.size()]);
      for (String rootUrl : rootUrls) {
        refreshVirtualFile(rootUrl);
      }
    }
  }

  public void refreshRootsInTestMode(Sdk sdk) {
    refreshRootsInTestMode(sdk, GemUtil.buildGemUrlsForSDK(sdk));
  }

  // Asserts through the logger that it runs in unit-test mode before the full remove, refresh and
  // re-add cycle.
  public void refreshRootsInTestMode(Sdk sdk, Collection<String> rootUrls) {
    LOG.assertTrue(ApplicationManager.getApplication().isUnitTestMode(), "should hard-refresh roots only in unit-test mode");
    refreshRootsForSdk(sdk, rootUrls);
  }

  // Order matters: the SDK's mappings are removed first, then the virtual files are refreshed so
  // the boxes re-created by addGemsForSdk see the current disk contents. Boxes are disposed and
  // libraries committed immediately only in unit-test mode; otherwise disposal and commit wait for
  // a flush.
  private void refreshRootsForSdk(Sdk sdk, Collection<String> rootUrls) {
    removeGemsForSdk(sdk.getName(), ApplicationManager.getApplication().isUnitTestMode());
    refreshVirtualFiles(rootUrls);
    addGemsForSdk(sdk, rootUrls, ApplicationManager.getApplication().isUnitTestMode());
  }

  // A full refresh is needed when the SDK has no mapping, the URL counts differ, or a mapped URL
  // is absent from rootUrls. For example mapped {a, b} against rootUrls {a, c} has equal size but
  // b is missing, so the roots are rebuilt; mapped {a, b} against {b, a} only runs refresh.
  public void softRefreshRoots(Sdk sdk, Set<String> rootUrls) {
    if (sdk == null) {
      return;
    }
    final Collection<String> existing = sdkToUrls.get(sdk.getName());
    boolean dirty = existing == null || rootUrls.size() != existing.size();
    if (!dirty) {
      for (String url : existing) {
        if (!rootUrls.contains(url)) {
          dirty = true;
          break;
        }
      }
    }
    if (dirty) {
      refreshRootsForSdk(sdk, rootUrls);
    } else {
      refresh(sdk);
    }
  }

  // The emptiness check includes path-based Bundler gems, and the refresh goes through the
  // unit-test-only path.
  public void refreshRootsIfEmpty(Sdk sdk) {
    if (getAllGems(sdk).isEmpty()) {
      refreshRootsInTestMode(sdk);
    }
  }

  // Registers an unregistered Ruby SDK first, then refreshes its roots on disk and re-reads every
  // box's gems. Libraries are flushed only on the event dispatch thread; on other threads they
  // stay pending. Listeners are notified for any non-null SDK, even one without roots.
  public void refresh(@Nullable Sdk sdk) {
    if (sdk == null) {
      return;
    }

    final Application application = ApplicationManager.getApplication();
    if (RubySdkUtil.isRubySDK(sdk) && !isRegistered(sdk)) {
      addGemsForSdk(sdk, GemUtil.buildGemUrlsForSDK(sdk), application.isUnitTestMode());
    }

    final Collection<String> urls = sdkToUrls.get(sdk.getName());

    refreshVirtualFiles(urls);

    if (urls != null) {
      for (String url : urls) {
        final GemBox box = gemBoxes.get(url);
        assert box != null;
        box.updateGems();
      }
      if (application.isDispatchThread()) {
        flushLibraries();
      }
    }

    notifyGemSetChanged(sdk);
  }

  // Iterates a snapshot, so a listener may add or remove listeners from inside gemSetChanged.
  private void notifyGemSetChanged(@Nullable Sdk sdk) {
    final GemSetListener[] listenersCopy = this.listeners.toArray(new GemSetListener[listeners.size()]);
    for (GemSetListener gemSetListener : listenersCopy) {
      gemSetListener.gemSetChanged(sdk);
    }
  }

  // Finds the root through a refreshing lookup, then refreshes the spec folder and the root
  // synchronously and non-recursively. getChildren is called first on each folder so their
  // children are loaded before the refresh runs.
  @Nullable
  private static VirtualFile refreshVirtualFile(String url) {
    final VirtualFileManager fileManager = VirtualFileManager.getInstance();
    final VirtualFile file = fileManager.refreshAndFindFileByUrl(url);
    if (file != null && file.isValid()) {
      final VirtualFile specFolder = GemUtil.getSpecFolder(file);
      if (specFolder != null && specFolder.isValid()) {
        specFolder.getChildren();
        specFolder.refresh(false, false);
      }

      file.getChildren();
      file.refresh(false, false);
    }
    return file;
  }

  // A disposed module yields an empty immutable set; otherwise only gems valid in the module's
  // Ruby SDK are counted.
  public static Set<GemInfo> getAllGems(@NotNull Module module) {
    if (module.isDisposed()) return Collections.emptySet();

    return getAllGems(module, true);
  }

  // Reads the order entries of the modifiable model, so uncommitted additions are included, and
  // keeps gems whether or not they are valid in the SDK.
  public static Collection<GemInfo> getAllGems(ModifiableRootModel model) {
    final Module module = model.getModule();
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final HashSet<GemInfo> result = new HashSet<GemInfo>();
    collectGems(module,model.getOrderEntries(),false,sdk,result);
    return result;
  }

  public static Set<GemInfo> getAllGems(@NotNull Module module, boolean validOnly) {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    final HashSet<GemInfo> result = new HashSet<GemInfo>();
    collectGems(module, ModuleRootManager.getInstance(module).getOrderEntries(), validOnly, sdk, result);
    return result;
  }

  // Library entries are parsed into GemInfo. The condition groups as (not validOnly and parsed) or
  // valid in the SDK, so with validOnly false every parsed gem is kept. Gems from every
  // ModuleGemProvider extension are then added without that filter.
  private static void collectGems(Module module,OrderEntry[] orderEntries, boolean validOnly, Sdk sdk, Set<GemInfo> result) {
    for (OrderEntry entry : orderEntries) {
      if (entry instanceof LibraryOrderEntry) {
        final GemInfo gemInfo = GemInfo.create(((LibraryOrderEntry)entry).getLibraryName());
        if (!validOnly && gemInfo != null || GemUtil.isValidInSdk(gemInfo, sdk)) {
          result.add(gemInfo);
        }
      }
    }
    for (ModuleGemProvider gemProvider : Extensions.getExtensions(ModuleGemProvider.EP_NAME)) {
      Collections.addAll(result, gemProvider.getGems(module));
    }
  }

  // The substring test on the library name is a cheap filter; the parsed name must still equal
  // gemName, so rspec-rails passes the filter for rspec but fails the equality. A match valid in
  // the SDK is replaced by the SDK's full gem when one is found; a match not valid in the SDK is
  // skipped and the scan continues. Provider gems are checked only after all library entries, and
  // the first name match wins.
  @Nullable
  public static GemInfo findGem(@NotNull Module module, String gemName) {
    final Sdk sdk = RubySdkType.findRubySdkForModule(module);
    for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry) {
        final LibraryOrderEntry libraryOrderEntry = (LibraryOrderEntry)entry;
        final String libraryName = libraryOrderEntry.getLibraryName();
        if (libraryName != null && libraryName.contains(gemName)) {
          final GemInfo gemInfo = GemInfo.create(libraryOrderEntry.getLibraryName());
          if (gemInfo != null && gemInfo.getName().equals(gemName)) {
            if (GemUtil.isValidInSdk(gemInfo, sdk)) {
              final GemInfo foundGem = GemSearchUtil.getFullGem(sdk, gemInfo);
              return foundGem != null ? foundGem : gemInfo;
            }
          }
        }
      }
    }

    for (ModuleGemProvider gemProvider : Extensions.getExtensions(ModuleGemProvider.EP_NAME)) {
      for (GemInfo gemInfo : gemProvider.getGems(module)) {
        if (gemInfo.getName().equals(gemName)) {
          return gemInfo;
        }
      }
    }

    return null;
  }

  // Writes every box's own state under PRECIOUS_TAG and each SDK's root URLs under
  // SDK_TO_GEMS_TAG. urlToSdks is not written; loadSdkMappings rebuilds it from the same pairs.
  @Override
  public Element getState() {
    final Element component = new Element(ROOT_TAG);
    final Element precious = new Element(PRECIOUS_TAG);
    for (GemBox box : gemBoxes.values()) {
      precious.addContent(box.getState());
    }
    component.addContent(precious);

    final Element sdkToGems = new Element(SDK_TO_GEMS_TAG);
    final Set<Map.Entry<String, Collection<String>>> sdkEntries = sdkToUrls.entrySet();
    for (Map.Entry<String, Collection<String>> sdkEntry : sdkEntries) {
      final Element sdkElement = new Element(SDK_TO_GEM_TAG);
      sdkElement.setAttribute(SDK_ATTR, sdkEntry.getKey());
      final Collection<String> urls = sdkEntry.getValue();
      for (String url : urls) {
        final Element gemBox = new Element(GEM_BOX);
        gemBox.setAttribute(URL, url);
        sdkElement.addContent(gemBox);
      }
      sdkToGems.addContent(sdkElement);
    }
    component.addContent(sdkToGems);

    return component;
  }

  // Clears the box table and both mapping tables before reading, so nothing from the previous
  // state survives. Children are handled in any order and unknown tags are ignored; the watched
  // roots are then reconciled with the loaded boxes.
  @Override
  public void loadState(Element element) {
    gemBoxes.clear();
    final List children = element.getContent(new ElementFilter());
    sdkToUrls.clear();
    urlToSdks.clear();
    for (Object content : children) {
      Element child = (Element)content;
      if (Comparing.strEqual(child.getName(), PRECIOUS_TAG)) {
        loadGemBoxes(child);
      }
      else if (Comparing.strEqual(child.getName(), SDK_TO_GEMS_TAG)) {
        loadSdkMappings(child);
      }
    }
    updateWatchedRoots();
  }

  // On Windows each box path is cut to its first three characters, so a root at C:/Ruby/gems
  // becomes C:/ and all roots on one drive share a single recursive watch; elsewhere each box path
  // is watched itself. New keys get a watch request, and requests whose key is no longer produced
  // are cancelled. Entries are copied to an array first because the map is changed while
  // iterating.
  private void updateWatchedRoots() {
    Collection<String> rootUrls;
    if (SystemInfo.isWindows) {
      rootUrls = ContainerUtil.map2Set(gemBoxes.keySet(), new Function<String, String>() {
        @Override
        public String fun(String s) {
          return VfsUtil.urlToPath(s).substring(0, 3);
        }
      });
    } else {
      rootUrls = ContainerUtil.map(gemBoxes.keySet(), new Function<String, String>() {
        @Override
        public String fun(String s) {
          return VfsUtil.urlToPath(s);
        }
      });
    }

    for (String rootUrl : rootUrls) {
      if (!watchRequests.containsKey(rootUrl)) {
        final LocalFileSystem.WatchRequest wr = LocalFileSystem.getInstance().addRootToWatch(rootUrl, true);
        watchRequests.put(rootUrl, wr);
      }
    }
    final Set<Map.Entry<String, LocalFileSystem.WatchRequest>> entries = watchRequests.entrySet();
    for (Map.Entry<String, LocalFileSystem.WatchRequest> entry : entries.toArray(new Map.Entry[entries.size()])) {
      if (!rootUrls.contains(entry.getKey()) && entry.getValue() != null) {
        LocalFileSystem.getInstance().removeWatchedRoot(entry.getValue());
        watchRequests.remove(entry.getKey());
      }
    }
  }

  // Boxes that GemBox.create cannot build are skipped; each box is keyed by its own URL, so a
  // later duplicate URL replaces an earlier one.
  private void loadGemBoxes(Element element) {
    final List<Element> children = element.getContent(new ElementFilter());
    for (Element child : children) {
      GemBox gemBox = GemBox.create(child);
      if (gemBox != null) {
        gemBoxes.put(gemBox.getUrl(), gemBox);
      }
    }
  }

  // Each root URL is put into both mapping tables; gem box elements without a URL attribute are
  // skipped.
  private void loadSdkMappings(Element element) {
    final List<Element> children = element.getContent(new ElementFilter());
    for (Element sdkElement : children) {
      final String sdkName = sdkElement.getAttributeValue(SDK_ATTR);
      final List<Element> gemBoxElements = sdkElement.getContent(new ElementFilter());
      for (Element gemBoxElement : gemBoxElements) {
        String url = gemBoxElement.getAttributeValue(URL);
        if (url != null) {
          sdkToUrls.put(sdkName, url);
          urlToSdks.put(url, sdkName);
        }
      }
    }
  }

  // Pending library changes are flushed first so gem libraries resolve against a current table.
  // Gems already in the module, valid or not, are compared by name and version and skipped; the
  // rest are attached. Outdated requirements are checked afterwards on the same model.
  public static void addGemsToModule(ModifiableRootModel model, Collection<GemInfo> gemInfos) {
    getInstance().flushLibrariesIfNeeded();

    final Module module = model.getModule();

    final Set<GemInfo> modelGems = getAllGems(module, false);

    final LibraryTable.ModifiableModel libraryModel = GemModificationUtil.getLibraryTableModifiableModel();

    for (GemInfo gemInfo : gemInfos) {
      if (containsGem(modelGems, gemInfo)) continue;
      addGemLibraryEntry(model, libraryModel, gemInfo);
    }

    GemRequirementsHolder gemRequirements = GemRequirementsHolder.getInstance(module);
    gemRequirements.checkForOutdated(model);
  }

  // In unit-test mode the library must exist and have at least one valid class root. Outside tests
  // a gem without a library is skipped without notice. Attached gems get the PROVIDED scope.
  private static void addGemLibraryEntry(final ModifiableRootModel model, final LibraryTable.ModifiableModel libraryModel, final GemInfo gemInfo) {
    final Library library = gemInfo.getLibrary(libraryModel);

    if (ApplicationManager.getApplication().isUnitTestMode()) {
      assert library != null;
      final VirtualFile[] files = library.getFiles(OrderRootType.CLASSES);
      assert files.length >= 1;
      for (VirtualFile file : files) {
        assert file.isValid();
      }
    }
    if (library != null) {
      final LibraryOrderEntry orderEntry = model.addLibraryEntry(library);
      orderEntry.setScope(DependencyScope.PROVIDED);
    }
  }

  // Flushes only when a box was added or removed since the last commit.
  public void flushLibrariesIfNeeded() {
    if (librariesDirty) {
      flushLibraries();
    }
  }

  // Linear scan comparing name and version with each existing gem.
  private static boolean containsGem(final Collection<GemInfo> allGems, final GemInfo gemInfo) {
    for (GemInfo existing : allGems) {
      if (GemSearchUtil.hasSameNameAndVersion(existing.getName(), existing.getVersion(), gemInfo)) {
        return true;
      }
    }

    return false;
  }

  // Each gem is reduced to its library name, and every library entry in the model whose name is in
  // that list is removed.
  public static void removeGemsFromModule(ModifiableRootModel model, Collection<GemInfo> gemInfos) {
    GemManager manager = getInstance();
    manager.flushLibrariesIfNeeded();
    final List<String> libraryNames =
      ContainerUtil.map(gemInfos, new Function<GemInfo, String>() {
        @Override
        public String fun(GemInfo gemInfo) {
          return gemInfo.getLibraryName();
        }
      });
    for (OrderEntry entry : model.getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry) {
        LibraryOrderEntry gemEntry = (LibraryOrderEntry)entry;
        if (libraryNames.contains(gemEntry.getLibraryName())) {
          model.removeOrderEntry(gemEntry);
        }
      }
    }
  }

  // For each library entry that parses as a gem and is invalid, or not valid in the SDK, the entry
  // is swapped for a replacing gem from the SDK when one exists, or else for an invalid
  // application-level library under the gem's invalid library name. Entries that do not parse are
  // left alone. Returns true if any entry was changed.
  public static boolean updateInvalidGems(ModifiableRootModel model, final Sdk sdk) {
    GemManager manager = getInstance();
    manager.flushLibrariesIfNeeded();
    boolean result = false;

    final LibraryTable.ModifiableModel libraryModel = GemModificationUtil.getLibraryTableModifiableModel();

    for (OrderEntry entry : model.getOrderEntries()) {
      if (entry instanceof LibraryOrderEntry) {
        LibraryOrderEntry gemEntry = (LibraryOrderEntry)entry;
        final GemInfo gemInfo = GemInfo.create(gemEntry.getLibraryName());
        if (gemInfo != null) {
          if (!gemEntry.isValid() || !GemUtil.isValidInSdk(gemInfo, sdk)) {
            final GemInfo replacement = GemSearchUtil.findReplacingGem(gemInfo, sdk);
            if (replacement != null) {
              model.removeOrderEntry(gemEntry);
              addGemLibraryEntry(model, libraryModel, replacement);
              result = true;
            }
            else {
              model.removeOrderEntry(gemEntry);
              model.addInvalidLibrary(gemInfo.getInvalidLibraryName(), "application");
              result = true;
            }
          }
        }
      }
    }
    return result;
  }

  // Builds a multi-line report: SDK name, dependency, and for each root of the SDK the file names
  // in the box root and in its spec folder, with fixed placeholder text where a box, root or spec
  // folder is missing.
  private String diagnoseGemInstallError(@NotNull Sdk sdk, @NotNull GemDependency dependency) {
    final StringBuilder message = new StringBuilder();
    message.append("gem install internal error\n");
    message.append("sdk: " + sdk.getName() + "\n");
    message.append("dependency: " + dependency + "\n");
    final Collection<String> rootUrls = sdkToUrls.get(sdk.getName());
    if (rootUrls != null) {
      for (String rootUrl : rootUrls) {
        message.append("rootpath: " + rootUrl + "\n");
        final GemBox gemBox = gemBoxes.get(rootUrl);
        if (gemBox != null) {
          message.append("gems:\n");
          final VirtualFile root = gemBox.getRoot(false);
          appendFileNames(message, root, "broken root\n");
          message.append("specs:\n");
          final VirtualFile specFolder = GemUtil.getSpecFolder(root);
          appendFileNames(message, specFolder, "broken specs\n");
        } else {
          message.append("no GemBox defined");
        }
      }
    } else {
      message.append("no roots defined for sdk");
    }
    return message.toString();
  }

  // A null folder writes brokenMessage instead of any names.
  private static void appendFileNames(StringBuilder out, VirtualFile folder, String brokenMessage) {
    if (folder != null) {
      for (VirtualFile vf : folder.getChildren()) {
        out.append(vf.getName()).append("\n");
      }
    } else {
      out.append(brokenMessage);
    }
  }

  // Returns an empty list for a null SDK or name; otherwise concatenates the matches from each of
  // the SDK's boxes, so a gem found in two roots appears twice.
  public List<GemInfo> getAllGems(@Nullable Sdk sdk, @Nullable String gemName) {
    if (sdk == null || gemName == null) return Collections.emptyList();

    List<GemInfo> gems = new ArrayList<GemInfo>();

    final Collection<String> rootUrls = sdkToUrls.get(sdk.getName());
    if (rootUrls != null) {
      for (String rootUrl : rootUrls) {
        final GemBox gemBox = gemBoxes.get(rootUrl);
        assert gemBox != null;
        gems.addAll(gemBox.findGem(gemName, null));
      }
    }

    return gems;
  }

  // Rebuilds the SDK's roots from disk before searching, so gems installed just before the call
  // are seen. Each dependency is resolved once; repeated dependencies are skipped by the map, and
  // dependencies with no match are left out of the result.
  public Collection<GemInfo> getInstalledGems(@NotNull Sdk sdk,
                                              @NotNull Collection<GemDependency> dependencies,
                                              @NotNull Map<GemDependency, String> errorHolder) {
    refreshRootsForSdk(sdk, GemUtil.buildGemUrlsForSDK(sdk));

    final Map<GemDependency, GemInfo> resultsByDependency = new HashMap<GemDependency, GemInfo>();
    final Collection<GemInfo> installedGems = getAllGems(sdk);
    for (GemDependency dependency : dependencies) {
      if (resultsByDependency.containsKey(dependency)) continue;
      final GemInfo result = GemSearchUtil.findGem(installedGems, dependency);
      // A missing gem is accepted only when an install error was recorded for the dependency or it
      // is a raw gem; otherwise the diagnostic is logged.
      LOG.assertTrue(result != null || errorHolder.get(dependency) != null
                     || GemInstallUtil.isRawGem(dependency.getName()), diagnoseGemInstallError(sdk, dependency));
      if (result != null) {
        resultsByDependency.put(dependency, result);
      }
    }

    return resultsByDependency.values();
  }

  // Only providers that are DirectoryGemsProvider instances keep caches to clear; other providers
  // are skipped.
  private static void invalidateProviderCaches(VirtualFile parent) {
    for (ModuleGemProvider gemProvider : Extensions.getExtensions(ModuleGemProvider.EP_NAME)) {
      if (gemProvider instanceof DirectoryGemsProvider) {
        ((DirectoryGemsProvider)gemProvider).invalidateCaches(parent);
      }
    }
  }

  // Called with the affected SDK, or with null when the change came from a file event or from
  // removing an SDK's roots.
  public interface GemSetListener {
    void gemSetChanged(@Nullable Sdk sdk);
  }

  public void addListener(GemSetListener listener) {
    listeners.add(listener);
  }
  public void removeListener(GemSetListener listener) {
    listeners.remove(listener);
  }
}
