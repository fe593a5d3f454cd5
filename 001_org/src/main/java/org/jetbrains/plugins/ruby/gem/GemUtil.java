/*
 * Static helpers for Ruby gems. They find a gem's executable script on disk and work out the gem
 * root URLs of an SDK, from stored SDK data, from RVM, or from running the gem environment
 * command. They also group gems by name with the newest version first, and attach gems to a module
 * or remove them. To attach a gem, collectGemsWithDependencies or collectGems picks the SDK gem
 * plus what GemRequirementsResolver says it needs, then addGems or removeGems applies the change
 * to the module's modifiable root model. Each such change runs inside a write action and is
 * committed at the end.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.MultiValuesMap;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Function;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.gem.util.GemNameComparator;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.gem.util.GemVersionComparator;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class GemUtil {
  private GemUtil() {
  }

  private static final Logger LOG = Logger.getInstance(GemUtil.class.getName());

  /**
   * Splits a gem directory name into name and version at a hyphen followed by digits and dots.
   * find() is used rather than matches(), so trailing text is allowed: for "rails-2.3.5-java"
   * group 1 is "rails" and group 2 is "2.3.5", and for "foo-bar-1.2" the greedy first group gives
   * "foo-bar".
   */
  @NonNls
  public static final Pattern GEM_DIR_PATTERN = Pattern.compile("(.+)\\-([\\d\\.]+)");
  @NonNls
  private static final String BIN_DIR_NAME = "bin";
  /**
   * Compared against a child's lower-cased name without its extension, so "README.md" and
   * "Readme.txt" both match.
   */
  @NonNls
  final static String README = "readme";
  /**
   * Accepts letters, digits, hyphen, underscore and dot in any number, including none.
   */
  public final static Pattern NAME_PATTERN = Pattern.compile("[A-Za-z0-9\\-_\\.]*");
  public static final String GEMSPEC = ".gemspec";
  /**
   * When the SDK gems bin path starts with this prefix on a Mac, the directory below is also
   * searched for gem scripts.
   */
  public static final String MACOS_BUNDLED_RUBY_FRAMEWORK_MARKER = "/System/Library/Frameworks/Ruby.framework";
  public static final String MACOS_BUNDLED_RUBY_FRAMEWORK_GEMS_BIN_DIR = "/usr/bin";

  @Nullable
  public static String getGemExecutableRubyScriptPath(@Nullable Module module,
                                                      @Nullable final Sdk sdk,
                                                      @NotNull String gemName, @NotNull String scriptName) {
    // Delegates to the overload below with a null version.
    return getGemExecutableRubyScriptPath(module, sdk, gemName, null, scriptName);
  }

  @Nullable
  public static String getGemExecutableRubyScriptPath(@Nullable Module module,
                                                      @Nullable final Sdk sdk,
                                                      @NotNull String gemName, @Nullable String gemVersion,
                                                      @NotNull String scriptName) {
    // Without an SDK there is no gems bin folder to start from, so nothing can be found.
    if (sdk == null) return null;
    String gemBinPath = RubySdkUtil.getGemsBinFolderPath(sdk);

    // First try the SDK's gems bin folder, both for the bare script name and for the name with the
    // Ruby extension added.
    String path = resolveScriptFile(scriptName, gemBinPath);
    if (path != null) return path;

    GemInfo gem;
    // A gem attached to the module is preferred; the SDK lookup runs only when there is no module
    // or the module has no match.
    gem = module != null ? GemSearchUtil.findGem(module, gemName, gemVersion) : null;
    if (gem == null) gem = GemSearchUtil.findGem(sdk, gemName, gemVersion);

    if (gem != null && gem.isValid()) {
      VirtualFile gemFolder = gem.getFile();
      assert gemFolder != null;
      // Two levels up from the gem folder is the gem repository root. For "<repo>/gems/rake-0.8.7"
      // that is "<repo>", whose "bin" folder is searched next.
      VirtualFile repositoryDir = gemFolder.getParent().getParent();
      path = findScriptInBinDir(scriptName, repositoryDir.findChild(BIN_DIR_NAME));
      if (path != null) return path;

      // on MacOS ruby framework put binary scripts to standard /usr/bin instead of gems home folder
      if (SystemInfo.isMac && gemBinPath.startsWith(MACOS_BUNDLED_RUBY_FRAMEWORK_MARKER)) {
        VirtualFile macOsBinDir = LocalFileSystem.getInstance().findFileByPath(MACOS_BUNDLED_RUBY_FRAMEWORK_GEMS_BIN_DIR);
        path = findScriptInBinDir(scriptName, macOsBinDir);
        if (path != null) return path;
      }

      // The gem's own bin folder is the last place tried, and its result is returned even when it
      // is null.
      VirtualFile gemBinDir = gemFolder.findChild(BIN_DIR_NAME);
      if (gemBinDir != null) {
        return findScriptInBinDir(scriptName, gemBinDir);
      }
    }
    return null;
  }

  @Nullable
  public static String findScriptInBinDir(@NotNull String scriptName, @Nullable VirtualFile binDir) {
    String path = null;
    if (binDir != null) {
      path = resolveScriptFile(scriptName, binDir.getPath());
      if (path != null) return path;
    }
    return path;
  }

  @Nullable
  private static String resolveScriptFile(String scriptName, String binDirPath) {
    // For script "rake" and bin dir "/opt/ruby/bin" this checks "/opt/ruby/bin/rake" and then the
    // same path with the Ruby file type's default extension appended. The check uses java.io.File,
    // so it looks at the real disk rather than the virtual file system, and only regular files
    // count.
    String scriptFilePath = binDirPath + '/' + scriptName;

    if (new File(scriptFilePath).isFile()) {
      return scriptFilePath;
    }

    scriptFilePath += "." + RubyFileType.RUBY.getDefaultExtension();
    if (new File(scriptFilePath).isFile()) {
      return scriptFilePath;
    }
    return null;
  }

  public static boolean isGemExecutableRubyScriptExists(@Nullable Module module,
                                                        @Nullable Sdk sdk,
                                                        @NotNull String gemName, @NotNull String scriptName) {
    return getGemExecutableRubyScriptPath(module, sdk, gemName, scriptName) != null;
  }

  @NotNull
  public static List<VirtualFile> getAllGemsLibUrls(@NotNull VirtualFile gemsDir) {
    Map<String, Pair<String, VirtualFile>> libDirsByGem = new HashMap<String, Pair<String, VirtualFile>>();
    List<VirtualFile> libDirs = new ArrayList<VirtualFile>();

    for (VirtualFile dir : gemsDir.getChildren()) {
      VirtualFile libDir = dir.findChild("lib");

      if (libDir != null) {
        Matcher matcher = GEM_DIR_PATTERN.matcher(dir.getName());
        if (matcher.find()) {
          String gemName = matcher.group(1);
          String gemVersion = matcher.group(2);
          Pair<String, VirtualFile> libDirInfo = libDirsByGem.get(gemName);
          if (libDirInfo == null || VersionComparatorUtil.compare(libDirInfo.first, gemVersion) < 0) {
            libDirsByGem.put(gemName, Pair.create(gemVersion, libDir));
          }
        } else {
          libDirs.add(libDir);
        }
      } else {
        LOG.debug("No 'lib' dir found for gem " + dir.getPath());
      }
    }

    for (Pair<String, VirtualFile> libDirInfo : libDirsByGem.values()) {
      libDirs.add(libDirInfo.second);
    }
    return libDirs;
  }

  @Nullable
  public static VirtualFile findGemHomeDir(@NotNull Sdk sdk, @NotNull String gemName, @Nullable String gemVersion) {
    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final GemInfo gemInfo = GemSearchUtil.findGem(sdk, gemName, gemVersion);
    return gemInfo == null ? null : virtualFileManager.findFileByUrl(gemInfo.getUrl());
  }

  /**
   * A plain suffix test; buildGemUrlsForSDK builds URLs of this form by appending "/gems" to each
   * path reported by the gem environment.
   */
  public static boolean isGemsRootUrl(@NotNull String url) {
    return url.endsWith("/gems");
  }

  /**
   * Each name's gems are sorted newest version first by reversing GemVersionComparator, and then
   * the groups are ordered by GemNameComparator.
   */
  public static List<List<GemInfo>> packGemsFromMultiValuesMap(MultiValuesMap<String, GemInfo> gemsMap) {
    List<List<GemInfo>> packedGems = new ArrayList<List<GemInfo>>();
    for (Map.Entry<String, Collection<GemInfo>> entry : gemsMap.entrySet()) {
      List<GemInfo> values = new ArrayList<GemInfo>(entry.getValue());
      Collections.sort(values, Collections.reverseOrder(new GemVersionComparator()));
      packedGems.add(values);
    }
    Collections.sort(packedGems, new GemNameComparator());
    return packedGems;
  }

  /**
   * Null or invalid gems fail, and frozen gems or gems taken from a path always pass. Any other
   * gem passes only if its URL starts with one of the SDK's gem root URLs. For IronRuby the prefix
   * test is also retried without case, so a gem under "c:/ruby/gems" matches a root of
   * "C:/Ruby/gems".
   */
  public static boolean isValidInSdk(@Nullable GemInfo gem, @Nullable Sdk sdk) {
    if (gem == null || !gem.isValid()) return false;

    if (gem instanceof FrozenGemInfo || gem.isFromPath()) {
      return true;
    }

    boolean isIronRuby = RubySdkType.isIronRuby(sdk);
    for (String rootUrl : GemManager.getInstance().getGemRootUrlsForSDK(sdk)) {
      final String url = gem.getUrl();
      if (url.startsWith(rootUrl)) {
        return true;
      }

      if (isIronRuby && url.toLowerCase().startsWith(rootUrl.toLowerCase())) {
        return true;
      }
    }

    return false;
  }

  /**
   * Three sources are tried in order: roots stored in the SDK's Ruby data, RVM, and running the
   * gem environment. The LinkedHashSet keeps insertion order and drops repeated URLs.
   */
  public static LinkedHashSet<String> buildGemUrlsForSDK(@Nullable Sdk sdk) {
    if (sdk == null) return new LinkedHashSet<String>();

    final SdkAdditionalData data = sdk.getSdkAdditionalData();

    // Stored roots win whenever the list is non-empty, and they are returned unchanged.
    if (data instanceof RubySdkAdditionalData) {
      LinkedHashSet<String> urls = new LinkedHashSet<String>();
      List<String> gemDirs = ((RubySdkAdditionalData)data).getGemsRootUrls();
      if (gemDirs != null && !gemDirs.isEmpty()) {
        urls.addAll(gemDirs);
        return urls;
      }
    }

    // For RVM interpreters the bundle URL goes first, followed by each RVM gem root converted to a
    // local URL.
    if (RVMSupportUtil.isRVMInterpreter(sdk.getHomePath())) {
      final LinkedHashSet<String> roots = RVMSupportUtil.determineGemRootsPaths(sdk);
      final String bundleUrl = BundlerUtil.addRVMBundleUrl(sdk);
      final LinkedHashSet<String> urls = new LinkedHashSet<String>();
      urls.add(bundleUrl);
      for (String root : roots) {
        root = VirtualFileUtil.constructLocalUrl(root);
        urls.add(root);
      }
      return urls;
    }

    final LinkedHashSet<String> urls = new LinkedHashSet<String>();
    // In unit test mode no external process is run and the set stays empty.
    if (ApplicationManager.getApplication().isUnitTestMode()) return urls;

    try {
      final @NonNls String cmdLine = "gempath";
      // Asks the gem environment for "gempath"; a null answer gives an empty set.
      String gemsPath = GemRunner.environment(null, sdk, cmdLine);
      if (gemsPath == null) return urls;

      String pathSeparator;
      // Multi-line output is split on newlines after stripping carriage returns. Otherwise a
      // Windows output starting with '/' is split on ':', and any other output on the platform
      // path separator. For example, "/usr/lib/ruby/gems/1.8:/home/u/.gem/ruby/1.8" on Linux gives
      // two entries.
      if (gemsPath.contains("\n")) {
        pathSeparator = "\n";
        gemsPath = gemsPath.replace("\r", "");
      }
      else {
        if (SystemInfo.isWindows && gemsPath.startsWith("/")) {
          pathSeparator = ":";
        } else {
          pathSeparator = File.pathSeparator;
        }
      }
      String[] gemDirs = gemsPath.split(pathSeparator);
      for (String gemDir : gemDirs) {
        String path = RubySdkUtil.unCygwinizePath(sdk, gemDir.trim());
        // Empty entries and "." are skipped, so a trailing separator adds nothing. Each remaining
        // path becomes the local URL of its "gems" subfolder.
        if (StringUtil.isEmpty(path) || path.equals(".")) continue;

        String gemUrl = VirtualFileUtil.constructLocalUrl(path + "/gems");

        urls.add(gemUrl);
      }

      // Bundler paths are added after the gem environment paths, so they come later in iteration
      // order.
      BundlerUtil.addBundlerPaths(sdk, urls);
    }
    catch (Exception e) {
      // the urls collected so far are returned
      LOG.warn("Failed to read the gem paths of " + sdk.getName(), e);
    }

    return urls;
  }

  public static List<List<GemInfo>> getPackedGems(ModifiableRootModel modifiableModel) {
    Collection<GemInfo> gems = GemManager.getAllGems(modifiableModel);
    return getPackedGems(gems);
  }

  public static List<List<GemInfo>> getPackedGems(@NotNull final Sdk sdk){
    final Collection<GemInfo> gems = GemManager.getInstance().getAllGems(sdk);
    return getPackedGems(gems);
  }

  /**
   * A null or empty input gives an empty immutable list. Otherwise gems are grouped by name with
   * duplicates dropped, and then packed.
   */
  public static List<List<GemInfo>> getPackedGems(Collection<GemInfo> gems) {
    if (gems == null || gems.isEmpty()) return Collections.emptyList();

    final List<GemInfo> gemList = new ArrayList<GemInfo>(gems);
    MultiValuesMap<String, GemInfo> packedGems = new MultiValuesMap<String, GemInfo>();
    for (GemInfo gem : gemList) {
      final Collection<GemInfo> valuesForKey = packedGems.get(gem.getName());
      // The first gem in the input order wins; any later duplicate of it is skipped.
      if (valuesForKey != null && isDuplicateGem(gem, valuesForKey)) continue;
      packedGems.put(gem.getName(), gem);
    }
    return packGemsFromMultiValuesMap(packedGems);
  }

  /**
   * Remote gems are duplicates only if an equal object is already present. A local gem is a
   * duplicate if an entry has the same name and version, unless both are git gems with different
   * refs. The answer is taken at the first such entry: git gems "foo 1.0" with refs "a" and "b"
   * are both kept.
   */
  private static boolean isDuplicateGem(GemInfo gem, Collection<GemInfo> values) {
    if (gem.isRemote()) {
      return values.contains(gem);
    }

    for (GemInfo info : values) {
      if (GemSearchUtil.hasSameNameAndVersion(gem.getName(), gem.getVersion(), info)) {
        if (gem.isGit() && info.isGit()) {
          return Comparing.strEqual(gem.getRef(), info.getRef());
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Returns an empty immutable set if any argument is null. Otherwise it returns gemToAdd together
   * with the dependencies the resolver finds, given the gems already attached to the module.
   */
  private static Set<GemInfo> gatherRequiredGems(final Sdk sdk, final Module module, final GemInfo gemToAdd) {
    if (sdk == null || module == null || gemToAdd == null) {
      return Collections.emptySet();
    }
    final Set<GemInfo> gemsToInclude = new HashSet<GemInfo>();
    gemsToInclude.add(gemToAdd);
    Collection<GemInfo> existingGems = GemManager.getAllGems(module);
    final GemRequirementsResolver resolver = new GemRequirementsResolver(sdk, existingGems, gemsToInclude);
    Set<GemInfo> requiredGems = resolver.resolveDependencies();
    gemsToInclude.addAll(requiredGems);
    return gemsToInclude;
  }

  /**
   * Does nothing for an empty collection or a disposed module. The root model is changed inside a
   * write action and committed there; without the commit the added gems would not reach the
   * module.
   */
  public static void addGems(final Module module, final Collection<GemInfo> gemsToAdd) {
    if (gemsToAdd.isEmpty() || module.isDisposed()) return;

    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final ModifiableRootModel modifiableRootModel = GemModificationUtil.getModuleModifiableModel(module);
        GemManager.addGemsToModule(modifiableRootModel, gemsToAdd);
        GemModificationUtil.commitModuleModifiableModel(modifiableRootModel);
      }
    });
  }

  public static void removeGems(final Module module, final Collection<GemInfo> gemsToRemove) {
    if (gemsToRemove.isEmpty() || module.isDisposed()) return;

    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final ModifiableRootModel modifiableRootModel = GemModificationUtil.getModuleModifiableModel(module);
        GemManager.removeGemsFromModule(modifiableRootModel, gemsToRemove);
        GemModificationUtil.commitModuleModifiableModel(modifiableRootModel);
      }
    });
  }

  /**
   * The model is committed only when GemManager reports a change; otherwise it is disposed rather
   * than left open.
   */
  public static void updateInvalidGems(final Module module, final Sdk sdk) {
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        final ModifiableRootModel modifiableRootModel = GemModificationUtil.getModuleModifiableModel(module);
        if (GemManager.updateInvalidGems(modifiableRootModel, sdk)) {
          GemModificationUtil.commitModuleModifiableModel(modifiableRootModel);
        } else {
          GemModificationUtil.disposeModuleModifiableModel(modifiableRootModel);
        }
      }
    });
  }

  /**
   * Takes the first child, in getChildren order, whose name without extension is "readme" in any
   * case. A read failure is logged and gives null.
   */
  @Nullable
  public static String getGemReadme(@NotNull VirtualFile gemHome) {
    VirtualFile readmeFile = null;
    for (VirtualFile child : gemHome.getChildren()) {
      if (README.equals(child.getNameWithoutExtension().toLowerCase())) {
        readmeFile = child;
        break;
      }
    }

    if (readmeFile != null) {
      try {
        return VfsUtil.loadText(readmeFile);
      } catch (IOException e) {
        LOG.warn("Failed to read description", e);
      }
    }

    return null;
  }

  /**
   * Looks for "specifications" beside gemHome, that is, as a child of gemHome's parent.
   */
  @Nullable
  static VirtualFile getSpecFolder(VirtualFile gemHome) {
    VirtualFile sourceHome = gemHome != null ? gemHome.getParent() : null;
    return sourceHome != null ? sourceHome.findChild("specifications") : null;
  }

  /**
   * Returns true as soon as any preferred gem is attached to the module. Rails plugins are checked
   * only when plugin names are given and the module has Rails support. Then the plugins root must
   * hold a child named exactly like one of the plugins.
   */
  public static boolean isGemOrRailsPluginSupportEnabled(@NotNull Module module,
                                                         @NotNull String[] gemPreferredNames,
                                                         @NotNull String[] railsPluginNames) {
    for (String gemName : gemPreferredNames) {
      if (GemSearchUtil.findGem(module, gemName) != null) {
        return true;
      }
    }

    if (railsPluginNames.length == 0) return false;
    if (!RailsFacetUtil.hasRailsSupport(module)) return false;

    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    // With assertions enabled, a module with Rails support must also have Rails app paths.
    assert railsPaths != null;

    VirtualFile pluginsDir = RailsUtil.getPluginsRoot(module);

    if (pluginsDir != null && pluginsDir.isValid()) {
      for (String pluginName : railsPluginNames) {
        if (pluginsDir.findChild(pluginName) != null) return true;
      }
    }

    return false;
  }

  /**
   * Returns gem lib directory applying heuristic to find it
   * @param module module to search for gems
   * @param gemPreferredName primary gem name
   * @param railsPluginNames alternate rails plugin names to search if the gem was not found
   * @return lib folder of the gem found or found rails plugins
   */
  @Nullable
  public static VirtualFile getGemOrRailsPluginLibDir(@NotNull Module module,
                                               @NotNull String gemPreferredName,
                                               @NotNull String[] railsPluginNames) {
    // try gem first
    GemInfo gem = GemSearchUtil.findGem(module, gemPreferredName);
    // A found gem ends the search with its lib folder, even if that folder is null; the plugins
    // are not tried.
    if (gem != null) return gem.getLibFolder();

    if (!RailsFacetUtil.hasRailsSupport(module)) return null;

    final StandardRailsPaths railsPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsPaths != null;

    VirtualFile pluginsDir = RailsUtil.getPluginsRoot(module);

    if (pluginsDir != null && pluginsDir.isValid()) {
      for (String pluginName : railsPluginNames) {
        VirtualFile pluginDir = pluginsDir.findChild(pluginName);
        if (pluginDir != null) {
          // The first plugin name, in array order, that exists decides the result. Its "lib" child
          // is returned, possibly null, without trying the remaining names.
          return pluginDir.findChild("lib");
        }
      }
    }
    return null;
  }

  @Nullable
  public static VirtualFile getSpecFile(@Nullable VirtualFile gemHome) {
    VirtualFile sourceHome = gemHome != null ? gemHome.getParent() : null;
    VirtualFile specsFolder = sourceHome != null ? getSpecFolder(sourceHome) : null;
    VirtualFile gemSpecFile = specsFolder != null ? specsFolder.findChild(gemHome.getName() + GEMSPEC) : null;
    return gemSpecFile != null ? gemSpecFile : BundlerUtil.getGitGemSpec(gemHome);
  }

  public static boolean addGemSupport(@NotNull Module module, @NotNull String gemName) {
    // Uses the module's Ruby SDK and no version constraint.
    return addGemSupport(module, RubySdkType.findRubySdkForModule(module), gemName, null);
  }

  /**
   * Collects the gem and its dependencies, attaches them, and then reports whether a gem with that
   * name is attached, in any version. That includes the case where it was attached already and
   * nothing was collected.
   */
  public static boolean addGemSupport(@NotNull final Module module,
                                      @Nullable final Sdk sdk,
                                      @NotNull String gemName,
                                      @Nullable String gemVersion) {
    Set<GemInfo> givenGemsToInclude = collectGemsWithDependencies(module, sdk, gemName, gemVersion);
    addGems(module, givenGemsToInclude);

    return GemSearchUtil.findGem(module, gemName) != null;
  }

  @Nullable
  public static GemInfo findSdkGem(@NotNull String gemName, String gemVersion, Sdk sdk) {
    GemInfo sdkGem;
    if (gemVersion == null) {
      sdkGem = GemSearchUtil.findGem(sdk, gemName);
    } else {
      sdkGem = GemSearchUtil.findGem(sdk, GemDependency.create(gemName, gemVersion));
    }
    return sdkGem;
  }

  @Nullable
  public static GemInfo findAttachedGem(@NotNull String gemName, String gemVersion, Module module) {
    GemInfo attachedGem;
    if (gemVersion == null) {
      attachedGem = GemSearchUtil.findGem(module, gemName);
    } else {
      attachedGem = GemSearchUtil.findGem(module, GemRequirement.asRequirement(GemDependency.create(gemName, gemVersion)));
    }
    return attachedGem;
  }

  public static Set<GemInfo> collectGemsWithDependencies(@NotNull Module module, @Nullable Sdk sdk, @NotNull String gemName) {
    return collectGemsWithDependencies(module, sdk, gemName, null);
  }

  /**
   * Returns an empty set when the SDK lacks the gem or the module already has it. Otherwise it
   * returns the SDK gem plus its dependencies.
   */
  public static Set<GemInfo> collectGemsWithDependencies(@NotNull Module module,
                                                         @Nullable Sdk sdk,
                                                         @NotNull String gemName,
                                                         @Nullable String gemVersion) {
    GemInfo sdkGem = findSdkGem(gemName, gemVersion, sdk);
    // In unit test mode a missing gem triggers one refresh of the SDK roots. If the gem is still
    // missing, an error lists every available gem, for example "Could not find 'rake' gem(0.8.7).
    // Available gems: rake(0.9.2), json(1.1)".
    if (ApplicationManager.getApplication().isUnitTestMode()) {
      if (sdkGem == null) {
        GemManager.getInstance().refreshRootsInTestMode(sdk);
        sdkGem = findSdkGem(gemName, gemVersion, sdk);
      }
      if (sdkGem == null) {
        Collection<GemInfo> allGems = GemManager.getInstance().getAllGems(sdk);
        final String version = gemVersion == null ? "" : "(" + gemVersion + ")";
        LOG.error("Could not find '" + gemName + "' gem" + version + ". Available gems: " +
                  StringUtil.join(allGems, new Function<GemInfo, String>() {
                    @Override
                    public String fun(GemInfo info) {
                      return info.getName() + "(" + info.getVersion() + ")";
                    }
                  }, ", "));
      }
    }

    if (sdkGem == null) return Collections.emptySet();
    GemInfo attachedGem = findAttachedGem(gemName, gemVersion, module);
    if (attachedGem != null) return Collections.emptySet();

    return gatherRequiredGems(sdk, module, sdkGem);
  }

  /**
   * When twoVariants is true, only name2 is collected and added. Success still requires both name1
   * and name2 to be attached; when it is false, only name1 must be attached.
   */
  public static boolean addGemSupport(Module module, boolean twoVariants, String name1, @Nullable String version,
                                      String name2, @Nullable String version2) {
    Sdk sdk = RubySdkType.findRubySdkForModule(module);
    List<GemInfo> gemsToAdd = collectGems(module, sdk, twoVariants, name1, version, name2, version2);

    addGems(module, gemsToAdd);

    return GemSearchUtil.findGem(module, name1) != null && (!twoVariants || GemSearchUtil.findGem(module, name2) != null);
  }

  /**
   * When twoVariants is true, name2/version2 is collected together with its resolved dependencies.
   * Otherwise only name1/version is collected, without dependencies. In either case a gem is added
   * only if the SDK has it and the module does not already have it.
   */
  public static List<GemInfo> collectGems(Module module,
                                          Sdk sdk,
                                          boolean twoVariants,
                                          String name1,
                                          @Nullable String version,
                                          String name2,
                                          @Nullable String version2) {
    List<GemInfo> gemsToAdd = new ArrayList<GemInfo>();
    if (twoVariants) {
      GemInfo sdkGem = GemSearchUtil.findGem(sdk, name2, version2);
      GemInfo attachedGem = GemSearchUtil.findGem(module, name2, version2);

      if (ApplicationManager.getApplication().isUnitTestMode()) {
        if (sdkGem == null) {
          GemManager.getInstance().refreshRootsInTestMode(sdk);
          sdkGem = GemSearchUtil.findGem(sdk, name2, version2);
        }
        // In unit test mode, with assertions enabled, the SDK must provide the gem after the
        // refresh.
        assert sdkGem != null;
      }

      if (sdkGem != null && attachedGem == null) {
        gemsToAdd.add(sdkGem);

        final Collection<GemInfo> attachedGems = GemManager.getAllGems(module);
        // The resolver receives the module's currently attached gems and the single SDK gem to
        // include.
        final GemRequirementsResolver gemResolver =
          new GemRequirementsResolver(sdk, attachedGems, Collections.<GemInfo>singleton(sdkGem));
        final Set<GemInfo> requiredGems = gemResolver.resolveDependencies();

        gemsToAdd.addAll(requiredGems);
      }
    } else {
      GemInfo sdkGem1 = GemSearchUtil.findGem(sdk, name1, version);
      GemInfo attachedGem1 = GemSearchUtil.findGem(module, name1, version);
      if (ApplicationManager.getApplication().isUnitTestMode()) {
        if (sdkGem1 == null) {
          GemManager.getInstance().refreshRootsInTestMode(sdk);
          sdkGem1 = GemSearchUtil.findGem(sdk, name1, version);
        }
        assert sdkGem1 != null;
      }
      if (sdkGem1 != null && attachedGem1 == null) {
        gemsToAdd.add(sdkGem1);
      }
    }
    return gemsToAdd;
  }

  /**
   * True for every non-directory, and for directories named exactly "examples", "test", "spec",
   * "features", "docs" or "doc", with case counting. So a "lib" directory gives false and a
   * "README" file gives true.
   */
  public static boolean isFilteredGemChild(VirtualFile child) {
    String name = child.getName();
    return !child.isDirectory()
                   || name.equals("examples")
                   || name.equals("test")
                   || name.equals("spec")
                   || name.equals("features") || name.equals("docs")
                   || name.equals("doc");
  }

}
