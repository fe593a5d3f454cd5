/*
 * Collects the gem requirements declared in a Ruby file by walking its PSI with a
 * RubyPsiInterpreter and a DetectorCallable that adds to one shared result set. Calls to gem
 * become requirements through buildRequirement, while gemspec calls and .gemspec files add the
 * dependencies of a parsed spec. Each of those candidates passes isGemSupportedBySdk, which checks
 * platform and name against the SDK and the OS. The Rails environment file of a module also adds
 * an exact rails requirement taken from the module's Rails version.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.PathUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.jetbrains.plugins.ruby.gem.GemSpecParser;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerGitLockReader;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RFileUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

public class RubyGemDetector implements GemDetector<RFile> {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector");

  @NonNls private static final String GEM = "gem";
  @NonNls private static final String GEMSPEC = "gemspec";
  @NonNls private static final String GROUP = "group";
  @NonNls private static final String RUN = "run";
  @NonNls private static final String ENV = "env";
  @NonNls private static final String PLATFORM = "platform";
  @NonNls private static final String PLATFORMS = "platforms";

  /**
   * Only blocks passed to these commands are entered, so gem calls nested in group, platforms and
   * similar blocks are found; blocks of any other call are not visited by processCall.
   */
  private static final Set<String> BLOCK_COMMANDS = new HashSet<>(Arrays.asList(GROUP, RUN, ENV, PLATFORM, PLATFORMS));

  @Override
  @NotNull
  public Set<GemRequirement> detect(@Nullable final Sdk sdk, @Nullable final RFile file) {
    // A null file gives an empty immutable set; any other file gives a mutable HashSet, even when
    // nothing was found.
    if (file == null) {
      return Collections.emptySet();
    }

    final Set<GemRequirement> result = new HashSet<>();

    final RubyPsiInterpreter interpreter = new RubyPsiInterpreter(true);

    // PSI and virtual file access need read access; runReadAction runs the body synchronously, so
    // result is fully filled before it is returned.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      @Override
      public void run() {
        final DetectorCallable callable = new DetectorCallable(result, sdk);
        interpreter.interpret(file, callable);
        // a gem's own spec requires its dependencies
        final VirtualFile specFile = file.getVirtualFile();
        // A file whose name ends with the gemspec suffix is itself a spec, so its parent directory
        // is used as the gem directory.
        if (specFile != null && specFile.getName().endsWith(GemUtil.GEMSPEC)) {
          callable.addSpecRequirements(specFile.getParent(), specFile);
        }

        if ("environment.rb".equals(file.getName())) {
          final Module module = ModuleUtil.findModuleForPsiElement(file);
          // Another environment.rb outside the module's Rails environment is ignored, and the
          // rails requirement added here does not pass the SDK check.
          if (module != null && file == RailsUtil.getEnvironment(module)) {
            final String railsVersion = RailsUtil.getRailsVersion(module);
            if (railsVersion != null) {
              result.add(GemRequirement.asRequirement(GemDependency.equal("rails", railsVersion)));
            }
          }
        }
      }
    });
    return result;
  }

  @Override
  public boolean accepts(@Nullable Object object) {
    return object instanceof RFile;
  }

  /**
   * Interpreter callback that writes into the requirements set owned by detect and filters each
   * candidate against the SDK given at construction.
   */
  protected static class DetectorCallable implements PsiCallable {
    private final Set<GemRequirement> requirements;
    private final Sdk sdk;

    public DetectorCallable(final Set<GemRequirement> requirements, @Nullable final Sdk sdk) {
      this.requirements = requirements;
      this.sdk = sdk;
    }

    @Override
    public void processCall(final RCallArguments args) {
      // Both a block and a listed command are needed; a group call without a block falls through
      // to the checks below and is then ignored.
      if (args.hasBlock() && BLOCK_COMMANDS.contains(args.getCommand())) {
        args.interpretBlockWithGivenSelf(this);
      }
      else if (GEM.equals(args.getCommand())) {
        GemRequirement req = buildRequirement(args);
        if (req == null) {
          return;
        }
        // The requirement's own name decides the name rule, and its platforms, from options or
        // enclosing blocks, decide the platform rule.
        if (!isGemSupportedBySdk(req.getName(), req, sdk)) {
          return;
        }
        LOG.debug("Detected requirement : " + req);
        requirements.add(req);
      }
      else if (GEMSPEC.equals(args.getCommand())) {
        VirtualFile dir;
        // The gemspec call resolves against the directory of the file that contains it; a file
        // with no virtual file adds nothing.
        final VirtualFile file = args.getCallElement().getContainingFile().getVirtualFile();
        dir = file != null ? file.getParent() : null;
        if (dir != null) {
          String name = null, path = null;
          List<RPsiElement> arguments = args.getArguments();
          if (arguments.size() > 0)
            for (RPsiElement p : arguments) {
              if (p instanceof RAssoc) {
                RAssoc association = (RAssoc)p;
                RPsiElement key = association.getKey(), value = association.getValue();
                if (key != null && value != null) {
                  String optionName = key.getText();
                  // Only :name and :path are read, with quotes stripped; if an option repeats, the
                  // later one wins.
                  if (":name".equals(optionName))
                    name = TextUtil.removeQuoting(value.getText());
                  else if (":path".equals(optionName))
                    path = TextUtil.removeQuoting(value.getText());
                }
              }
            }
          // :path may point to another directory holding the gemspec, relative or absolute
          VirtualFile specDir = dir;
          if (path != null) {
            // The path is tried first relative to the calling file's directory, then as an
            // absolute path; if neither resolves, the spec is looked up in that directory itself.
            VirtualFile subDir = dir.findFileByRelativePath(path);
            if (subDir == null)
              subDir = VirtualFileManager.getInstance().findFileByUrl(VfsUtil.pathToUrl(path));
            if (subDir != null)
              specDir = subDir;
          }
          // With :name the spec must be exactly <name>.gemspec in specDir; without it
          // GemUtil.getSpecFile chooses the spec file.
          final VirtualFile specFile = name == null ? GemUtil.getSpecFile(specDir) : specDir.findChild(name + ".gemspec");
          addSpecRequirements(dir, specFile);
        }
      }
    }

    /**
     * The dependencies of a gem spec.
     */
    void addSpecRequirements(@NotNull VirtualFile dir, @Nullable VirtualFile specFile) {
      // The parser may return null and the data key may give no dependencies; in both cases
      // nothing is added.
      final GemDataContext gem = GemSpecParser.getInstance().getGemSpec(dir, specFile);
      Set<GemDependency> dependencies = gem != null ? GemsDataKeys.DEPENDENCIES.getData(gem) : null;
      if (dependencies != null)
        for (GemDependency dependency: dependencies) {
          // Dependencies that cannot be turned into a requirement, or that the SDK does not
          // support, are skipped.
          final GemRequirement requirement = GemRequirement.asRequirement(dependency);
          if (requirement != null && isGemSupportedBySdk(requirement.getName(), requirement, sdk)) {
            LOG.debug("Detected requirement from gemspec: " + requirement);
            requirements.add(requirement);
          }
        }
    }
  }


  /**
   * With platforms, the gem is accepted if any listed platform matches, so an empty array rejects
   * it. For example ["jruby"] on a non-JRuby SDK is rejected, while ["mri_19"] on a 1.9 SDK is
   * accepted by the "_19" suffix. Windows platforms depend only on the OS, not the SDK.
   */
  public static boolean isGemSupportedBySdk(@NotNull final String gemName, @Nullable final GemRequirement req, @Nullable final Sdk sdk) {
    String[] platforms = req != null ? req.getPlatforms() : null;
    if (platforms != null) {
      for (String platform : platforms) {
        if (("jruby".equals(platform) && JRubySdkType.isJRubySDK(sdk)) ||
            ("mswin".equals(platform) && SystemInfo.isWindows) ||
            ("mingw".equals(platform) && SystemInfo.isWindows) ||
            (platform.endsWith("_19") && RubySdkType.isRuby19(sdk)) ||
            (platform.endsWith("_18") && RubySdkType.isRuby18(sdk)))
        {
          return true;
        }
      }
      return false;
    }
    // Without platforms, only names ending in "19" are limited: "ruby-debug19" needs a 1.9 SDK,
    // while "rake" is accepted for any SDK, including a null one.
    return !gemName.endsWith("19") || RubySdkType.isRuby19(sdk);
  }

  /**
   * Reads the options after the gem name at index 0. Values are kept as raw source text, quotes
   * included, until the dependency is built at the end.
   */
  @Nullable
  private static GemRequirement buildRequirementFromOptions(final List<RPsiElement> args,
                                                            final int size,
                                                            final String name, @Nullable String[] platforms) {
    String version = null;
    String source = null;
    String libOption = null;
    boolean useGit = false;
    boolean path = false;
    boolean require = true;
    String ref = null;

    // size is the argument count, so every argument after the name is seen once.
    for (int i = 1; i < size; ++i) {
      final RPsiElement arg = args.get(i);
      // a version written before the options
      if (arg instanceof RStringLiteral && version == null) {
        // Only the first bare string counts: in gem "rails", ">= 3", "< 4" the version stays ">=
        // 3". A later :version option still replaces it.
        version = arg.getText();
      }
      else if (arg instanceof RAssoc) {
        final RAssoc association = (RAssoc)arg;
        final RPsiElement key = association.getKey();
        final RPsiElement value = association.getValue();
        if (key == null || value == null) {
          continue;
        }
        final String optionName = key.getText();
        if (":version".equals(optionName)) {
          version = value.getText();
        }
        else if (":source".equals(optionName)) {
          source = value.getText();
        }
        else if (":path".equals(optionName)) {
          // The path is evaluated against the calling file and trailing slashes are trimmed. If
          // the directory exists, its URL becomes the source; otherwise the canonical form of the
          // path is turned into a URL.
          VirtualFile bundlerFile = association.getContainingFile().getVirtualFile();
          String relativePath = TextUtil.trimTrailingSlashes(RFileUtil.evaluateRequirement(bundlerFile, value));
          VirtualFile dir = bundlerFile.getParent().findFileByRelativePath(relativePath);
          source = dir != null ? dir.getUrl() : VfsUtil.pathToUrl(PathUtil.getCanonicalPath(relativePath));
          path = true;
        }
        else if (":lib".equals(optionName) || ":require".equals(optionName) || ":require_as".equals(optionName)) {
          final String text = value.getText();
          // require: false turns requiring off and true keeps the default; any other value, such
          // as "active_support", is stored as the library name.
          if ("false".equals(text)) {
            require = false;
          } else if (!"true".equals(text)) {
            libOption = text;
          }
        }
        else if (":git".equals(optionName)) {
          // Only the flag is recorded; the git URL itself is not kept.
          useGit = true;
        }
        else if (":ref".equals(optionName) || ":branch".equals(optionName) || ":tag".equals(optionName)) {
          // prefer the ref locked by bundler, fall back to the one written in the call
          Module module = ModuleUtil.findModuleForPsiElement(arg);
          // The lock reader is asked for the ref recorded for this gem name; the literal option
          // value is used when there is no module or no locked ref.
          if (module != null)
            ref = BundlerGitLockReader.getInstance(module).getRef(name);
          if (ref == null)
            ref = value.getText();
        }
        else if (":platform".equals(optionName) || ":platforms".equals(optionName)) {
          // Platforms given as options replace those taken from an enclosing platforms block.
          platforms = parsePlatforms(value);
        }
      }
    }

    final GemRequirement requirement;
    // Without a version the dependency accepts any version; with one, create may return null, and
    // then the whole result is null.
    if (version == null) {
      requirement = GemRequirement.asRequirement(
        GemDependency.any(name, TextUtil.removeQuoting(source), TextUtil.removeQuoting(libOption), useGit, TextUtil.removeQuoting(ref),
                          require, path, platforms));
    }
    else {
      final GemDependency dep = GemDependency
        .create(name, TextUtil.removeQuoting(version), TextUtil.removeQuoting(source), TextUtil.removeQuoting(libOption), useGit,
                TextUtil.removeQuoting(ref), require, path, platforms);
      requirement = dep != null ? GemRequirement.asRequirement(dep) : null;
    }
    return requirement;
  }

  /**
   * An array gives one platform per element; any other value gives an array with one entry.
   */
  private static String[] parsePlatforms(final RPsiElement platformsElement) {
    if (platformsElement instanceof RArray) {
      // one platform per array element
      return ContainerUtil.map2Array(((RArray)platformsElement).getElements(), String.class, new Function<RPsiElement, String>() {
                  @Override public String fun(RPsiElement e) {
                    return RubyPsiUtil.getElementText(e);
                  }
                });
    }
    else {
      return new String[]{RubyPsiUtil.getElementText(platformsElement)};
    }
  }

  /**
   * Returns null unless the first argument is a plain string literal without interpolation whose
   * value matches GemUtil.NAME_PATTERN, so gem "rails#{v}", gem name and a bare gem call all give
   * null.
   */
  @Nullable
  public static GemRequirement buildRequirement(final RCallArguments callArgs) {
    final List<RPsiElement> args = callArgs.getArguments();
    final int size = args.size();

    final RPsiElement name = size > 0 ? args.get(0) : null;
    final String gemName = name instanceof RStringLiteral && !((RStringLiteral)name).hasExpressionSubstitutions()
                           ? callArgs.evaluateSimpleStringArgument(0)
                           : null;
    if (StringUtil.isEmpty(gemName) || !GemUtil.NAME_PATTERN.matcher(gemName).matches()) {
      return null;
    }


    boolean hasAssocArguments = false;

    // A single hash option anywhere in the argument list sends the call through
    // buildRequirementFromOptions.
    for (final RPsiElement arg : args) {
      hasAssocArguments |= arg instanceof RAssoc;
    }

    // Enclosing platforms are found first so that both paths get them; a :platforms option can
    // still replace them on the options path.
    String[] platforms = findEnclosingPlatforms(callArgs.getCallElement());
    // Calls without hash options take the short path; any option sends the call through
    // buildRequirementFromOptions.
    if (!hasAssocArguments) {
      return GemRequirement.buildRequirement(gemName, args, platforms);
    }

    return buildRequirementFromOptions(args, size, gemName, platforms);
  }

  /**
   * Returns the arguments of the nearest enclosing "platform"/"platforms" block, or null if there is none.
   */
  @Nullable
  private static String[] findEnclosingPlatforms(final PsiElement gemCallElement) {
    // Walks outward through the enclosing block calls, and the nearest platform or platforms block
    // wins, so an inner platforms block hides an outer one.
    RBlockCall bc = PsiTreeUtil.getParentOfType(gemCallElement, RBlockCall.class);
    while (bc != null) {
      final RPossibleCall call = bc.getCall();
      if (call instanceof RCall) {
        if (PLATFORM.equals(((RCall)call).getCommand()) || PLATFORMS.equals(((RCall)call).getCommand())) {
          return ContainerUtil.map2Array(((RCall)call).getArguments(), String.class, new Function<RPsiElement, String>() {
            @Override public String fun(RPsiElement arg) {
              return RubyPsiUtil.getElementText(arg);
            }
          });
        }
      }
      // Passing true skips bc itself and moves to the next outer block call; after the outermost
      // one the loop ends and null is returned.
      bc = PsiTreeUtil.getParentOfType(bc, RBlockCall.class, true);
    }
    return null;
  }
}
