/*
 * Models one gem requirement: a name, a version with a comparison bound, and source options such
 * as git, ref, path, url, lib script, require flag and platforms. Instances are built by parsing a
 * version spec with regexes, by factory methods, or from a JDOM element written by getState, and
 * all fields are final. isSatisfied matches a GemInfo by name, then by git ref or path url when
 * those apply, and otherwise compares versions under the bound. For '~>', bump and succ derive an
 * exclusive upper bound, and an unconstrained dependency is stored as '>= 0'.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.gems.FrozenGemInfo;

/**
 * Describes gem dependency
 */
public class GemDependency implements Comparable {
  
  /**
   * Dependency specification for gems specified with :git option
   */
  @NonNls
  public static final String GIT = "git";
  
  /**
   * Dependency specification for gems specified with :path option
   */
  @NonNls
  public static final String FROM_PATH = "path";
  
  /**
   * Dependency specification for git reference that gem is expected to be found in.
   */
  @NonNls
  public static final String REF = "ref";
  
  /**
   * Dependency specification for gems specified with :require option
   */
  @NonNls
  public static final String DO_REQUIRE = "doRequire";
  
  /**
   * Defines how to check version number
   */
  @NonNls
  public static final String BOUND = "bound";

  @NonNls
  public static final String LIB = "lib";
  /**
   * A version starts with a run of digits, followed by any number of dot-separated segments. In
   * versionWithBoundPattern the bound is group 1 and the whole version is group 2, so '~> 1.2.3'
   * gives '~>' and '1.2.3'.
   */
  public static final String VERSION_PATTERN = "([0-9]+(\\.[0-9A-z]+)*)";
  @NonNls
  private static final Pattern versionWithBoundPattern =
    Pattern.compile("^\\s*([^0-9\\s]*)\\s*" + VERSION_PATTERN + "\\s*$");
  @NonNls
  private static final Pattern versionOnlyPattern = Pattern.compile("^\\s*" + VERSION_PATTERN + "\\s*$");
  /**
   * Matches a spec that has only an operator, such as '>='.
   */
  @NonNls
  private static final Pattern boundOnlyPattern = Pattern.compile("^\\s*([^0-9\\s]*)\\s*$");
  @NonNls
  public static final String DEPENDENCY = "dependency";
  @NonNls
  public static final String VERSION = "version";
  @NonNls
  public static final String NAME = "name";
  @NonNls
  public static final String URL = "url";
  @NonNls
  public static final String PLATFORM = "platform";

  private final String name;
  /**
   * Together with bound, the value "0" under GREATER_OR_EQUAL is how isAny recognises an
   * unconstrained dependency.
   */
  private final String version;
  private final Bound bound;
  private final String url;
  @Nullable
  private final String lib;
  private final boolean git;
  private final boolean fromPath;
  @Nullable
  private final String[] platforms;
  private final boolean doRequire;
  /**
   * For git dependencies, isSatisfied compares this reference instead of the version.
   */
  private final String ref;

  /**
   * Writes every field except nothing-valued optional ones; booleans become "true"/"false" and the
   * bound is stored by enum name, which create(Element) reads back with valueOf.
   */
  public Element getState() {
    Element dependency = new Element(DEPENDENCY);
    dependency.setAttribute(NAME, name);
    dependency.setAttribute(VERSION, version);
    dependency.setAttribute(BOUND, bound.name());
    if (url != null) { dependency.setAttribute(URL, url); }
    if (lib != null) { dependency.setAttribute(LIB, lib); }
    dependency.setAttribute(GIT, Boolean.toString(git));
    dependency.setAttribute(FROM_PATH, Boolean.toString(fromPath));
    if (ref != null) { dependency.setAttribute(REF, ref); }
    if (platforms != null) { dependency.setAttribute(PLATFORM, joinPlatforms()); }
    dependency.setAttribute(DO_REQUIRE, Boolean.toString(doRequire));
    return dependency;
  }
  /**
   * Called only after getState has checked that platforms is non-null.
   */
  private String joinPlatforms() { assert platforms != null; return StringUtil.join(platforms, ","); }
  /**
   * Reverses getState: git and path default to false when absent, while doRequire defaults to
   * true. Bound.valueOf throws if the attribute is missing or holds a name that is not a constant.
   */
  public static GemDependency create(Element element) {
    String name = element.getAttributeValue(NAME);
    String version = element.getAttributeValue(VERSION);
    Bound bound = Bound.valueOf(element.getAttributeValue(BOUND));
    assert bound != null;
    String url = element.getAttributeValue(URL);
    String lib = element.getAttributeValue(LIB);

    String git = element.getAttributeValue(GIT);
    boolean isGit = git != null && git.equals("true");

    String fromPath = element.getAttributeValue(FROM_PATH);
    boolean isFromPath = fromPath != null && fromPath.equals("true");

    String ref = element.getAttributeValue(REF);

    String doRequire = element.getAttributeValue(DO_REQUIRE);
    // Anything other than the exact text "false" counts as true, so older elements without this
    // attribute keep requiring the gem.
    boolean isDoRequire = doRequire == null || !doRequire.equals("false");

    String[] platforms = parsePlatforms(element);

    return new GemDependency(name, version, bound, url, lib, isGit, ref, isDoRequire, isFromPath, platforms);
  }
  @Nullable
  private static String[] parsePlatforms(Element element) {
    final String platform = element.getAttributeValue(PLATFORM);
    // Splits on the same comma joinPlatforms uses, with no trimming, so the list round-trips
    // unchanged.
    return platform != null ? platform.split(",") : null;
  }
  /**
   * Yields 'rails' for an unconstrained dependency, 'rails (1.2)' for an exact one and 'rails (~>
   * 1.2)' for other bounds.
   */
  public String getDescription() {
    StringBuilder result = new StringBuilder();
    result.append(getName());
    if (!isAny()) {
      result.append(" (");
      if (!isExact()) {
        result.append(getBound().getOperator()).append(" ");
      }
      result.append(getVersion()).append(")");
    }
    return result.toString();
  }

  public boolean isExact() {
    return bound == Bound.EQUAL;
  }

  /**
   * Compares the operator-and-version text character by character, so the operator decides first
   * and '= 1.10' sorts before '= 1.9'. Passing a non-GemDependency throws ClassCastException.
   */
  @Override
  public int compareTo(Object o) {
    return getVersionString().compareTo(((GemDependency) o).getVersionString());
  }

  private GemDependency(@NotNull String name, @NotNull String version, @NotNull Bound bound, @Nullable String url,
                        @Nullable String lib, boolean git, String ref, boolean doRequire, boolean fromPath, @Nullable String[] platforms) {
    this.name = name;
    this.version = version;
    this.bound = bound;
    this.url = url;
    this.lib = lib;
    this.git = git;
    this.ref = ref;
    this.doRequire = doRequire;
    this.fromPath = fromPath;
    this.platforms = platforms;
  }

  /**
   * Exact dependency for a gem
   */
  @NotNull
  public static GemDependency exact(@NotNull GemInfo gemInfo){
    // The url is kept only for remote gems; the result always requires the gem and has no lib
    // script or platforms.
    return new GemDependency(gemInfo.getName(), gemInfo.getVersion(), Bound.EQUAL, gemInfo.isRemote() ? gemInfo.getUrl() : null, null, gemInfo.isGit(), gemInfo.getRef(), true, false, null);
  }

  public static GemDependency any(@NotNull @NonNls String name) {
    return any(name, null, null, false, null, true, false, null);
  }
  
  public static GemDependency any(@NotNull @NonNls String name, @Nullable String[] platforms) {
    return any(name, null, null, false, null, true, false, platforms);
  }

  public static GemDependency any(@NotNull @NonNls String name, @Nullable String url, @Nullable String lib,
                                  boolean git, @Nullable String ref, boolean doRequire, boolean fromPath, @Nullable String[] platforms) {
    // Encodes 'any version' as '>= 0', the form isAny checks for.
    return new GemDependency(name, "0", Bound.GREATER_OR_EQUAL, url, lib, git, ref, doRequire, fromPath, platforms);
  }

  public enum Bound {
    /**
     * Operators follow the gem requirement syntax; '~>' is the pessimistic bound handled by bump.
     */
    EQUAL("="), NOT_EQUAL("!="), LESS("<"), GREATER(">"), LESS_OR_EQUAL("<="), GREATER_OR_EQUAL(">="), LATEST_IN_BRANCH("~>");
    private final String operator;

    Bound(String operator) {
      this.operator = operator;
    }

    /**
     * Linear search by operator text; an unknown or null operator yields null, which callers use
     * to reject a spec.
     */
    @Nullable
    public static Bound getBound(String operator) {
      for (Bound bound : Bound.values()) {
        if (bound.operator.equals(operator)) return bound;
      }
      return null;
    }

    public String getOperator() {
      return operator;
    }
  }

  /**
   * Check if version of dependency is not specified.
   */
  public boolean isAny() {
    // Only the literal "0" counts, so '>= 0.0' is not treated as unconstrained.
    return bound == Bound.GREATER_OR_EQUAL && "0".equals(version);
  }

  public static GemDependency equal(@NotNull String name, @Nullable String version) {
    // A null version becomes "0", giving '= 0'.
    return new GemDependency(name, version == null ? "0" : version, Bound.EQUAL, null, null, false, null, true, false, null);
  }

  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String versionSpec) {
    return create(name, versionSpec, null, null, false, null, true, false, null);
  }

  /**
   * Create dependency
   *
   * @param name name of the gem
   * @param versionSpec version specification
   */
  @Nullable
  public static GemDependency create(@NotNull String name, @NotNull String versionSpec,
                                     @Nullable String url, @Nullable String lib,
                                     boolean git, @Nullable String ref, boolean doRequire, boolean fromPath,
                                     @Nullable String[] platforms) {
    // Patterns are tried in order: '~> 2.1' gives LATEST_IN_BRANCH 2.1, '3.0' fails the first step
    // on an empty operator and becomes EQUAL 3.0, and '>=' becomes GREATER_OR_EQUAL 0. Anything
    // else, such as '~ 1', returns null.
    Matcher matcher = versionWithBoundPattern.matcher(versionSpec);
    if(matcher.matches()){
      Bound bound = Bound.getBound(matcher.group(1));
      String version = matcher.group(2);
      // An unknown non-empty operator cannot match the later patterns either, so such a spec ends
      // up returning null.
      if(bound != null){
        return new GemDependency(name, version, bound, url, lib, git, ref, doRequire, fromPath, platforms);
      }
    }
    matcher = versionOnlyPattern.matcher(versionSpec);
    if(matcher.matches()){
      Bound bound = Bound.EQUAL;
      String version = matcher.group(1);
      return new GemDependency(name, version, bound, url, lib, git, ref, doRequire, fromPath, platforms);
    }
    matcher = boundOnlyPattern.matcher(versionSpec);
    if(matcher.matches()){
      Bound bound = Bound.getBound(matcher.group(1));
      if(bound != null){
        return new GemDependency(name, "0", bound, url, lib, git, ref, doRequire, fromPath, platforms);
      }
    }
    return null;
  }

  public String getName() {
    return name;
  }

  public String getVersion() {
    return version;
  }

  public Bound getBound() {
    return bound;
  }

  /**
   * Gives text like '~> 1.2'; compareTo also orders by this string.
   */
  public String getVersionString() {
    return bound.getOperator() + " " + version;
  }

  @Nullable
  public String[] getPlatforms() {
    return platforms;
  }

  /**
   * Name must match exactly; a git dependency with a ref, or a path dependency with a url, is
   * satisfied only by that ref or url regardless of version. Frozen gems are compared by their
   * unfrozen version.
   */
  public boolean isSatisfied(GemInfo gemInfo) {
    if (!Comparing.strEqual(name, gemInfo.getName())) return false;
    if (git && ref != null) return ref.equals(gemInfo.getRef());
    if (fromPath && url != null) return url.equals(gemInfo.getUrl());
    String version = gemInfo instanceof FrozenGemInfo
                     ? ((FrozenGemInfo)gemInfo).getUnfrozenVersion()
                     : gemInfo.getVersion();
    return compareVersions(version, this.version, bound);
  }

  public boolean isGit() {
    return git;
  }

  public boolean isFromPath() {
    return fromPath;
  }

  public boolean doRequire() {
    return doRequire;
  }

  public String getUrl() {
    return url;
  }

  @Nullable
  public String getLibScript() {
    return lib;
  }

  /**
   * version is the candidate and thatVersion the requirement, so GREATER means the candidate is
   * newer.
   */
  static boolean compareVersions(final String version, final String thatVersion, final Bound bound) {
    switch (bound) {
      case EQUAL:
        return VersionComparatorUtil.compare(version, thatVersion) == 0;
      case NOT_EQUAL:
        return VersionComparatorUtil.compare(version, thatVersion) != 0;
      case GREATER:
        return VersionComparatorUtil.compare(version, thatVersion) > 0;
      case GREATER_OR_EQUAL:
        return VersionComparatorUtil.compare(version, thatVersion) >= 0;
      case LESS:
        return VersionComparatorUtil.compare(version, thatVersion) < 0;
      case LESS_OR_EQUAL:
        return VersionComparatorUtil.compare(version, thatVersion) <= 0;
      case LATEST_IN_BRANCH:
        final String bumpedThatVersion = bump(thatVersion);
        // For '~> 1.2.3' the range is from 1.2.3 inclusive up to bump('1.2.3') = '1.3' exclusive,
        // so 1.2.9 passes and 1.3.0 fails.
        return VersionComparatorUtil.compare(version, thatVersion) >= 0 && VersionComparatorUtil.compare(version, bumpedThatVersion) < 0;
    }
    return false;
  }

  // upper bound for '~>': trailing parts containing letters are skipped, the last remaining part is dropped
  // and the one before it is incremented (e.g., '1.2.3' --> '1.3')
  static String bump(final String version) {
    final String[] verParts = version.split("\\.");
    final StringBuilder bumped = new StringBuilder();
    // Index of the last part that has no letters; for '1.2.3.pre' it stops at '3'.
    int len = verParts.length - 1;
    while (len >= 0 && containsLetter(verParts[len])) len--;
    // With two or more numeric parts the second-to-last is incremented: '1.2.3' gives succ('2') =
    // '3' and prefix '1.', so '1.3'. With one or two parts the first is incremented: '2.1' gives
    // '3'.
    String incrementedPart = succ(len > 1 ? verParts[len - 1] : verParts[0]);
    for (int i = 0; i < len - 1; i ++) bumped.append(verParts[i]).append(".");
    bumped.append(incrementedPart);
    return bumped.toString();
  }

  // like ruby String#succ(). 'z' --> 'aa', 'aa.9' -> 'ab.0', '9.9' -> '10.0'.
  static String succ(final String str){
    int carry = 1;
    // This start value matters only for an empty input, where the loop never runs and the carry
    // step returns "1".
    int ch = '1';
    final StringBuilder sb = new StringBuilder(str.length());
    // Walks right to left; letters wrap at 26 and digits at 10, carrying into the next character.
    // Other characters such as '.' pass through and keep the carry, so '9.9' becomes '0.0' with
    // carry 1.
    for (int i = str.length() - 1; i >= 0; i--) {
      ch = str.charAt(i);
      if (Character.isLetter(ch)) {
        ch += carry - 'a';
        carry = ch / 26;
        ch %= 26;
        ch += 'a';
      } else if (Character.isDigit(ch)) {
        ch += carry - '0';
        carry = ch / 10;
        ch %= 10;
        ch += '0';
      }
      sb.append((char) ch);
    }
    // A carry past the leftmost character adds a new leading one: 'a' after a letter ('z' gives
    // 'aa'), or the carry digit otherwise ('9.9' gives '10.0').
    if (carry != 0) sb.append((char) (Character.isLetter(ch) ? 'a' : ('0' + carry)));
    return sb.reverse().toString();
  }

  /**
   * Used by bump to skip trailing prerelease parts such as 'beta'.
   */
  private static boolean containsLetter(final String str) {
    for (int i = 0; i < str.length(); i++) {
      if (Character.isLetter(str.charAt(i))) return true;
    }
    return false;
  }

  /**
   * Compares every field except platforms; hashCode uses the same set, so the two stay consistent.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    GemDependency that = (GemDependency)o;
    if (doRequire != that.doRequire) return false;
    if (git != that.git) return false;
    if (fromPath != that.fromPath) return false;
    if (bound != that.bound) return false;
    if (lib != null ? !lib.equals(that.lib) : that.lib != null) return false;
    if (!name.equals(that.name)) return false;
    if (ref != null ? !ref.equals(that.ref) : that.ref != null) return false;
    if (url != null ? !url.equals(that.url) : that.url != null) return false;
    if (!version.equals(that.version)) return false;
    return true;
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    result = 31 * result + version.hashCode();
    result = 31 * result + bound.hashCode();
    result = 31 * result + (url != null ? url.hashCode() : 0);
    result = 31 * result + (lib != null ? lib.hashCode() : 0);
    result = 31 * result + (git ? 1 : 0);
    result = 31 * result + (doRequire ? 1 : 0);
    result = 31 * result + (ref != null ? ref.hashCode() : 0);
    result = 31 * result + (fromPath ? 1 : 0);
    return result;
  }

  /**
   * Accepts a bare version with optional surrounding whitespace but no operator.
   */
  public static boolean isValidGemVersion(@NotNull String version) {
    return versionOnlyPattern.matcher(version).matches();
  }

  @Override
  @NonNls
  public String toString() {
    // Shows only name, version, bound, url and lib; the git, path, ref, require and platform
    // settings are left out.
    return "GemDependency{" +
           "myName='" + name + '\'' +
           ", myVersion='" + version + '\'' +
           ", myBound=" + bound +
           ", myUrl='" + url + '\'' +
           ", myLib='" + lib + '\'' +
           '}';
  }
}
