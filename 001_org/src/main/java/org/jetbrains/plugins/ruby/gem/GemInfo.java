/*
 * Describes one Ruby gem (its name, version, location url, readme, dependencies and
 * git/ref/remote/lightweight/from-path flags) and converts it to and from three forms. These are a
 * parsed gem spec held in a GemDataContext, an XML element written by getState, and a library name
 * built by getLibraryName. Each form has a static create overload that returns null when its input
 * cannot be turned into a gem. Persisted XML is rejected when the spec file's timestamp has
 * changed or the stored parser version is older. The readme and the resolved VirtualFile are
 * filled in lazily and cached in the only mutable fields.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.IllegalDataException;
import org.jdom.Namespace;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GemInfo {

  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.GemInfo");

  @NonNls private static final String GEM_PREFIX = "[gem]";
  /**
   * Parses names built by getLibraryName: group 1 is the name, group 2 the version without its
   * "v", group 3 the path, and group 4 the optional " from path" suffix; "[gem] rake (v10.0,
   * /gems/rake-10.0)" gives rake, 10.0 and /gems/rake-10.0, with group 4 null.
   */
  @NonNls private static final Pattern LIBRARY_NAME_PATTERN =
    Pattern.compile("\\" + GEM_PREFIX + " (.+) \\(v(.*), (.*)\\)( from path)?");
  /**
   * Any single match is enough, so "2.0.0.rc1" is a prerelease while "2.0.0" is not.
   */
  @NonNls private static final Pattern LETTER_PATTERN = Pattern.compile("[A-z]");

  @NonNls private static final String GEM_TAG = "gem";
  @NonNls private static final String URL_ATTRIBUTE = "url";
  @NonNls private static final String VERSION_ATTRIBUTE = "version";
  @NonNls private static final String NAME_ATTRIBUTE = "name";
  @NonNls private static final String TIMESTAMP_ATTRIBUTE = "timestamp";
  @NonNls private static final String README_TAG = "readme";
  @NonNls private static final String PARSER_VERSION_ATTRIBUTE = "parser_version";
  @NonNls private static final String GIT_ATTRIBUTE = "git";
  @NonNls private static final String REF_ATTRIBUTE = "ref";
  @NonNls private static final String SPACE_ATTRIBUTE = "space";
  @NonNls private static final String PRESERVE_VALUE = "preserve";


  private static final GemDependency[] EMPTY_DEPENDENCIES = new GemDependency[0];

  @NotNull
  private final String name;
  @NotNull
  private final String version;
  @NotNull
  private final String url;
  /**
   * Filled on first getReadme when not given at construction; readmeLoaded records that the lookup
   * ran, so a gem without a readme is not searched again on every call.
   */
  private String readme;
  private boolean readmeLoaded;
  private final GemAdditionalInfo additionalInfo;
  private final GemDependency[] dependencies;
  private final boolean lightWeight;
  private final boolean remote;
  private final boolean prerelease;

  /**
   * Resolved from url on demand and looked up again once the cached file becomes invalid.
   */
  private VirtualFile cachedFile;

  private final boolean git;
  private final String ref;
  private final boolean fromPath;

  protected GemInfo(@NotNull String name, @NotNull String version, @NotNull String url, String readme, Set<GemDependency> dependencies,
                    boolean lightWeight, boolean remote, GemAdditionalInfo additionalInfo,
                    boolean git, String ref, boolean fromPath) {
    this.name = name;
    this.version = version;
    this.url = url;
    this.readme = readme;
    this.lightWeight = lightWeight;
    this.remote = remote;
    this.git = git;
    this.ref = ref;
    this.fromPath = fromPath;
    // a version containing letters is treated as a prerelease
    prerelease = LETTER_PATTERN.matcher(this.version).find();
    // A null set becomes the shared empty array, so getDependencies never returns null for
    // instances built here.
    this.dependencies = dependencies != null ? dependencies.toArray(new GemDependency[dependencies.size()]) : EMPTY_DEPENDENCIES;
    this.additionalInfo = additionalInfo;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getVersion() {
    return version;
  }

  @NotNull
  public String getUrl() {
    return url;
  }

  @Nullable
  public String getReadme() {
    // Remote gems never load a readme from disk; for local ones the file lookup runs at most once,
    // even when it finds nothing.
    if (readme == null && !isRemote() && !readmeLoaded) {
      VirtualFile file = getFile();
      readme = file != null ? GemUtil.getGemReadme(file) : null;
      readmeLoaded = true;
    }
    return readme;
  }

  @Nullable
  public static GemInfo create(@NotNull VirtualFile file) {
    return create(file, false);
  }

  @Nullable
  public static GemInfo create(@NotNull VirtualFile file, boolean isFromPath) {
    final GemDataContext context = loadDataContext(file);
    if (context != null) {
      // Stored before building, so the flag reaches the constructor through the FROM_PATH key; the
      // readme argument is null, so the spec's description is used instead.
      context.putData(GemsDataKeys.FROM_PATH, isFromPath);
      return GemInfo.create(context, file.getUrl(), null);
    }
    return null;
  }

  public boolean isValid() {
    return getFile() != null;
  }

  @Nullable
  public VirtualFile getFile() {
    if (cachedFile == null || !cachedFile.isValid()) {
      cachedFile = VirtualFileManager.getInstance().findFileByUrl(url);
    }
    return cachedFile;
  }

  @Nullable
  public VirtualFile getLibFolder() {
    VirtualFile file = getFile();
    // Falls back to the gem folder itself when it has no lib child, and is null only when the
    // folder cannot be found.
    VirtualFile libFile = file != null ? file.findChild("lib") : null;
    return libFile != null ? libFile : file;
  }

  @NotNull
  public GemDependency asDependency() {
    return GemDependency.exact(this);
  }

  @Nullable
  public static GemInfo create(@Nullable GemDataContext context, @NotNull String url, String readme) {
    if (context == null) return null;

    String name = GemsDataKeys.NAME.getData(context);
    String version = GemsDataKeys.VERSION.getData(context);
    // Name and version are the only required keys; every other value may be absent.
    if (name == null || version == null) return null;

    GemAdditionalInfo info = GemAdditionalInfo.create(context);
    Set<GemDependency> dependencies = GemsDataKeys.DEPENDENCIES.getData(context);

    Boolean _lightWeight = GemsDataKeys.LIGHTWEIGHT.getData(context);
    Boolean _remote = GemsDataKeys.REMOTE.getData(context);
    Boolean _git = GemsDataKeys.GIT.getData(context);
    Boolean _fromPath = GemsDataKeys.FROM_PATH.getData(context);
    String ref = GemsDataKeys.REF.getData(context);

    // An explicit readme wins over the spec's DESCRIPTION; null characters are removed from the
    // name and the url but not from the version, and missing boolean keys default to false.
    return new GemInfo(stripNulls(name), version, stripNulls(url), readme != null ? readme : GemsDataKeys.DESCRIPTION.getData(context),
                       dependencies,
                       _lightWeight != null ? _lightWeight : false, _remote != null ? _remote : false,
                       info, _git != null ? _git : false, ref, _fromPath != null ? _fromPath : false);
  }

  @Nullable
  private static GemDataContext loadDataContext(VirtualFile gemFolder) {
    VirtualFile specFile = GemUtil.getSpecFile(gemFolder);
    if (specFile == null) return null;

    return GemSpecParser.getInstance().getGemSpec(gemFolder, specFile);
  }

  /**
   * Writes the attributes and children that create(Element) reads back; the timestamp and parser
   * version let that method detect stale state.
   */
  public Element getState() {
    Element element = new Element(GEM_TAG);
    element.setAttribute(URL_ATTRIBUTE, url);
    element.setAttribute(NAME_ATTRIBUTE, name);
    element.setAttribute(VERSION_ATTRIBUTE, version);
    // Written as "0" when the gem folder or its spec file cannot be found.
    element.setAttribute(TIMESTAMP_ATTRIBUTE, getSpecTimestamp(getFile()));
    // Must match the version that create(Element) checks for. Raising it invalidates all stored
    // gem states.
    element.setAttribute(PARSER_VERSION_ATTRIBUTE, GemSpecParser.PARSER_VERSION);

    Element additionalInfoElement = additionalInfo.getState();
    if (additionalInfoElement != null) {
      element.addContent(additionalInfoElement);
    }

    for (GemDependency dependency : dependencies) {
      element.addContent(dependency.getState());
    }

    // Only a readme already held is written; getReadme is not called, so a readme that was never
    // loaded is not saved.
    if (readme != null) {
      try {
        Element readmeElement = new Element(README_TAG);
        readmeElement.setAttribute(SPACE_ATTRIBUTE, PRESERVE_VALUE, Namespace.XML_NAMESPACE);
        readmeElement.addContent(new CDATA(readme));
        element.addContent(readmeElement);
      }
      catch (IllegalDataException e) {
        LOG.warn("probably corrupt readme for gem " + getLibraryName());
      }
    }

    element.setAttribute(GIT_ATTRIBUTE, String.valueOf(git));
    if (ref != null) {
      element.setAttribute(REF_ATTRIBUTE, ref);
    }

    return element;
  }

  private static String getSpecTimestamp(VirtualFile file) {
    VirtualFile specFile = GemUtil.getSpecFile(file);
    return String.valueOf(specFile != null ? specFile.getTimeStamp() : 0);
  }

  @Nullable
  public static GemInfo create(Element element) {
    if (!Comparing.strEqual(element.getName(), GEM_TAG)) return null;

    String url = element.getAttributeValue(URL_ATTRIBUTE);
    VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
    if (file == null) return null;

    VirtualFile specFile = GemUtil.getSpecFile(file);
    if (specFile == null) return null;

    String timestampAttr = element.getAttributeValue(TIMESTAMP_ATTRIBUTE);
    // A missing attribute counts as 0, which only matches a spec file whose timestamp is also 0.
    long timestamp = timestampAttr != null ? Long.valueOf(timestampAttr) : 0;

    String parserVersion = element.getAttributeValue(PARSER_VERSION_ATTRIBUTE);
    // The stored state is discarded when the spec file changed since it was written (stored 100,
    // now 120) or when it was written by an older parser, so callers must reparse the gem in
    // either case.
    if (specFile.getTimeStamp() != timestamp || VersionComparatorUtil.compare(parserVersion, GemSpecParser.PARSER_VERSION) < 0) {
      return null;
    }

    String name = element.getAttributeValue(NAME_ATTRIBUTE);
    String version = element.getAttributeValue(VERSION_ATTRIBUTE);
    Element readmeElement = element.getChild(README_TAG);
    final String readme;
    if (readmeElement != null) {
      // The preserve marker is what getState writes, so its text is used as is; a readme element
      // without it is read again from the gem folder.
      if (PRESERVE_VALUE.equals(readmeElement.getAttributeValue(SPACE_ATTRIBUTE, Namespace.XML_NAMESPACE))) {
        readme = readmeElement.getText();
      }
      else {
        readme = GemUtil.getGemReadme(file);
      }
    }
    else readme = null;

    Element additionalInfoElement = element.getChild("additional_info");
    GemAdditionalInfo info = GemAdditionalInfo.create(additionalInfoElement);

    Set<GemDependency> dependencies = new HashSet<GemDependency>();
    for (Element dependencyElement : (List<Element>)element.getChildren("dependency")) {
      dependencies.add(GemDependency.create(dependencyElement));
    }

    String gitAttr = element.getAttributeValue(GIT_ATTRIBUTE);
    boolean git = gitAttr != null && gitAttr.equals("true");

    String refAttr = element.getAttributeValue(REF_ATTRIBUTE);

    // Restored gems are never lightweight, remote or from-path, because getState does not store
    // those flags.
    return new GemInfo(name, version, url, readme, dependencies, false, false, info, git, refAttr, false);
  }

  @NotNull
  @NonNls
  public String getLibraryName() {
    // For name rake, version 10.0 and a url whose path is /gems/rake-10.0, this gives "[gem] rake
    // (v10.0, /gems/rake-10.0)", with " from path" appended for gems loaded that way.
    String url = VfsUtil.urlToPath(this.url);
    String libraryName = GEM_PREFIX + " " + name + " (v" + version + ", " + url + ")";
    if (isFromPath()) {
      libraryName += " from path";
    }
    return libraryName;
  }

  private static String stripNulls(String s) {
    return s.replace("\0", "");
  }

  @NotNull
  @NonNls
  public String getInvalidLibraryName() {
    // Same shape as getLibraryName but with the text "null" in place of the path and never the
    // from-path suffix.
    return GEM_PREFIX + " " + name + " (v" + version + ", null)";
  }

  @Nullable
  public static GemInfo create(String libraryName) {
    if (!isGemLibrary(libraryName)) {
      return null;
    }
    final Matcher matcher = LIBRARY_NAME_PATTERN.matcher(libraryName);
    if (matcher.matches()) {
      final GemDataContext context = new GemDataContext();
      String name = matcher.group(1);
      String version = matcher.group(2);
      String url = VfsUtil.pathToUrl(matcher.group(3));
      // The pattern always has four groups, so the test rests on group 4: a from-path name reloads
      // the gem from its folder and yields null when that folder is gone.
      if (matcher.groupCount() > 3 && matcher.group(4) != null) {
        VirtualFile file = VirtualFileManager.getInstance().findFileByUrl(url);
        return file != null ? GemInfo.create(file, true) : null;
      }

      // Other names give a lightweight gem holding only name, version and url, without reading any
      // spec.
      context.putData(GemsDataKeys.NAME, name);
      context.putData(GemsDataKeys.VERSION, version);
      context.putData(GemsDataKeys.LIGHTWEIGHT, true);
      return GemInfo.create(context, url, null);
    }
    LOG.warn("error matching gem name: " + libraryName);
    return null;
  }

  public static boolean isGemLibrary(@Nullable String libraryName) {
    // Only the prefix is checked; create(String) can still fail to parse such a name.
    return libraryName != null && libraryName.startsWith(GEM_PREFIX);
  }

  /**
   * The name, version and summary, as HTML.
   */
  @NotNull
  public String getNameSummary() {
    // The summary comes from the additional info and is omitted together with its line break when
    // absent.
    final String summary = getAdditionalInfo().getSummary();
    return "<b>" + getName() + " " + getVersion() + "</b>" + (summary != null ? "<br>" + summary : "");
  }

  @NotNull
  public GemAdditionalInfo getAdditionalInfo() {
    return additionalInfo;
  }

  public GemDependency[] getDependencies() {
    return dependencies;
  }

  public boolean isLightWeight() {
    return lightWeight;
  }

  public boolean isRemote() {
    return remote;
  }

  public boolean isPrerelease() {
    return prerelease;
  }

  @Override
  public String toString() {
    return getName() + "(" + getVersion() + ")";
  }

  @Nullable
  public Library getLibrary(LibraryTable.ModifiableModel libraryTable) {
    return libraryTable.getLibraryByName(getLibraryName());
  }

  public String getRef() {
    return ref;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof GemInfo)) {
      return false;
    }

    GemInfo info = (GemInfo) obj;
    // Name and version must always match; readme, dependencies and the lightweight and from-path
    // flags are never compared.
    if (!name.equals(info.name)) {
      return false;
    }
    if (!version.equals(info.version)) {
      return false;
    }
    // Two remote gems are equal on name and version alone, whatever their url, git flag or ref.
    if (remote && info.remote) {
      return true;
    }
    if (!url.equals(info.url)) {
      return false;
    }
    // Otherwise url, git flag and ref must all match, with two null refs counting as equal.
    if (git != info.git) {
      return false;
    }
    if (ref != null ? !ref.equals(info.ref) : info.ref != null) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + version.hashCode();
    // Only name and version, since equals compares no more when a remote gem takes part, so that
    // url, git and ref do not change the hash of gems that equals treats as the same.
    return result;
  }

  public boolean isGit() {
    return git;
  }

  public boolean isFromPath() {
    return fromPath;
  }
}
