/*
 * Reads gem specification files into GemDataContext objects and caches them by spec file path. On
 * the first request for a path, getGemSpec calls readGemSpec, which runs inside a read action and
 * does the following: it loads the text, records the spec name and any git ref taken from the
 * directory name, tries YAML parsing and falls back to interpreting the text as Ruby through
 * GemSpecCallable, removes development dependencies from the main set, and may resolve a
 * constant-style version from the gem's lib directory. A VFS listener evicts cached entries for
 * deleted or moved files. Each spec path read is also added as a watched root, and dispose
 * releases both the watches and the listener.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileListener;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.psi.PsiElement;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.interpret.PsiCallable;
import org.jetbrains.plugins.ruby.ruby.interpret.RCallArguments;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyPsiInterpreter;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.utils.NamingConventions;
import org.jruby.embed.io.ReaderInputStream;
import org.jruby.util.ByteList;
import org.jvyamlb.PrivateType;
import org.jvyamlb.YAML;

import static com.intellij.openapi.util.Comparing.strEqual;
import static org.jetbrains.plugins.ruby.gem.GemsDataKeys.*;
import static org.jetbrains.plugins.ruby.ruby.lang.TextUtil.arrayToString;
import static org.jetbrains.plugins.ruby.ruby.lang.TextUtil.removeQuoting;
import static org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator.getAssignmentByLeftPart;

public class GemSpecParser implements Disposable {
  static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.GemSpecParser");
  static final String PARSER_VERSION = "12";
  @NonNls
  static final String NAME_ATTRIBUTE = "name";
  @NonNls
  static final String VERSION_ATTRIBUTE = "version";
  @NonNls
  static final String AUTHORS_ATTRIBUTE = "authors";
  @NonNls
  static final String EMAIL_ATTRIBUTE = "email";
  @NonNls
  static final String HOMEPAGE_ATTRIBUTE = "homepage";
  @NonNls
  static final String SUMMARY_ATTRIBUTE = "summary";
  @NonNls
  static final String DESCRIPTION_ATTRIBUTE = "description";
  /**
   * The three dependency method names below are the spec calls GemSpecCallable treats as
   * dependency declarations; add_dependency and add_runtime_dependency both feed the DEPENDENCIES
   * set.
   */
  @NonNls
  static final String DEPENDENCIES_ATTRIBUTE = "add_dependency";
  @NonNls
  static final String RUNTIME_DEPENDENCIES_ATTRIBUTE = "add_runtime_dependency";
  @NonNls
  static final String DEVELOPMENT_DEPENDENCIES_ATTRIBUTE = "add_development_dependency";
  @NonNls
  static final String GIT_ATTRIBUTE = "git";
  @NonNls
  static final String REF_ATTRIBUTE = "ref";

  private final VirtualFileListener vfsListener;

  /**
   * Keyed by spec file path; a null value is stored when reading failed, and containsKey still
   * counts that path as already read.
   */
  private final Map<String,GemDataContext> gemSpecCache = new HashMap<String, GemDataContext>();

  /**
   * One entry per spec path, added by refreshGemSpec and released in dispose; a value may be null,
   * which dispose skips.
   */
  final HashMap<String, LocalFileSystem.WatchRequest> watchRequests = new HashMap<String, LocalFileSystem.WatchRequest>();

  public GemSpecParser() {
    // Evicting by path on delete and before a move makes the next getGemSpec for that path read
    // the spec again.
    vfsListener = new VirtualFileAdapter() {
      @Override
      public void fileDeleted(VirtualFileEvent event) {
        gemSpecCache.remove(event.getFile().getPath());
      }

      @Override
      public void beforeFileMovement(VirtualFileMoveEvent event) {
        gemSpecCache.remove(event.getFile().getPath());
      }
    };
    VirtualFileManager.getInstance().addVirtualFileListener(vfsListener);
    // Parenting this service to the application makes dispose run when the application is
    // disposed.
    Disposer.register(ApplicationManager.getApplication(), this);
  }

  public static GemSpecParser getInstance() {
    return ServiceManager.getService(GemSpecParser.class);
  }

  @Nullable
  public GemDataContext getGemSpec(@Nullable final VirtualFile gemFile, @Nullable final VirtualFile specFile) {
    if (specFile == null || gemFile == null)
      return null;
    final String path = specFile.getPath();
    // containsKey is used rather than a null check, so a failed read (null) is cached and not
    // retried until the entry is evicted.
    if (!gemSpecCache.containsKey(path)) {
      final GemDataContext result = readGemSpec(gemFile,specFile);
      gemSpecCache.put(path,result);
      refreshGemSpec(specFile);
    }

    return gemSpecCache.get(path);
  }

  @Nullable
  private static GemDataContext readGemSpec(@NotNull final VirtualFile gemFile, @NotNull final VirtualFile specFile) {
    final Ref<GemDataContext> ref = new Ref<GemDataContext>();
    // The read action runs synchronously, so the Ref holds the context (or stays empty) when
    // runReadAction returns.
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        try {
          // Carriage returns are stripped so CRLF spec files are parsed the same as LF ones.
          final String specText = VfsUtil.loadText(specFile).replace("\r", "");
          GemDataContext context = new GemDataContext();
          // The spec file name without extension is the fallback used when a Ruby spec assigns a
          // non-literal name.
          context.putData(GemsDataKeys.SPEC_NAME, specFile.getNameWithoutExtension());
          readGitRef(specFile, context);
          // Any exception from the YAML pass switches to Ruby interpretation on the same context,
          // so fields already stored by the YAML pass stay unless the Ruby pass overwrites them.
          try {
            parseYamlSpec(specText, context);
          } catch (Exception e) {
            interpretRubySpec(specText, context);
          }

          final Set<GemDependency> devDependencies = GemsDataKeys.DEVELOPMENT_DEPENDENCIES.getData(context);
          final Set<GemDependency> dependencies = GemsDataKeys.DEPENDENCIES.getData(context);
          // Removal uses GemDependency equality, so a dependency declared both ways ends up only
          // in the development set.
          if (dependencies != null && devDependencies != null) {
            dependencies.removeAll(devDependencies);
          }

          // This must follow parsing, because it rewrites the VERSION value that parsing stored.
          loadVersionFromFile(gemFile, context);
          ref.set(context);
        }
        catch (IOException e) {
          LOG.warn("Failed to read description", e);
        }
      }
    });
    return ref.get();
  }

  /**
   * Reflective handle to the private value field of PrivateType, read as the Map behind a tagged
   * YAML object; if the lookup fails it stays null and every YAML parse throws, forcing the Ruby
   * fallback.
   */
  public static Field YAML_VALUE_FIELD;

  static {
    try {
      YAML_VALUE_FIELD = PrivateType.class.getDeclaredField("value");
      YAML_VALUE_FIELD.setAccessible(true);
    } catch (NoSuchFieldException e) {
      LOG.error(e);
    }
  }

  private static void parseYamlSpec(final String specText, final GemDataContext context) throws Exception{
    Map val = null;
    StringReader reader = new StringReader(specText);
    try {
      InputStream is = new ReaderInputStream(reader);
      try {
        // A top-level document that is not a PrivateType throws ClassCastException, which
        // readGemSpec catches to fall back to Ruby.
        PrivateType result = (PrivateType)YAML.load(is);
        val = (Map)YAML_VALUE_FIELD.get(result);
      } finally {
          is.close();
      }    
    } catch (IOException e) {
        LOG.error(e);
    }

    if (val != null) {    
        // Only name, version, email and homepage come from YAML; keys are looked up as ByteList
        // values to match the loaded map.
        final Object name = val.get(ByteList.create(GemSpecParser.NAME_ATTRIBUTE));
        context.putData(NAME, name != null ? name.toString() : null);

        final Object versionContainer = val.get(ByteList.create(GemSpecParser.VERSION_ATTRIBUTE));
        // The version entry is itself a tagged object whose map holds a version key; if it is
        // missing, a NullPointerException goes up to the Ruby fallback.
        final Object rawVersion = ((Map)YAML_VALUE_FIELD.get(versionContainer)).get(ByteList.create(GemSpecParser.VERSION_ATTRIBUTE));
        context.putData(VERSION, rawVersion != null ? rawVersion.toString() : null);

        final Object email = val.get(ByteList.create(GemSpecParser.EMAIL_ATTRIBUTE));
        context.putData(EMAIL, email != null ? email.toString() : null);
        
        final Object homepage = val.get(ByteList.create(GemSpecParser.HOMEPAGE_ATTRIBUTE));
        context.putData(HOMEPAGE, homepage != null ? homepage.toString() : null);        
    }    
  }

  private static void interpretRubySpec(String specText, GemDataContext context) {

        // A null file leaves the context with only what readGemSpec already stored.
        final RFile file = RubyElementFactory.createPseudoPhysicalRubyFile(ProjectManager.getInstance().getDefaultProject(), specText);
        if (file == null) return;
        RubyPsiInterpreter interpreter = new RubyPsiInterpreter();
        final GemSpecCallable gemSpecCallable = new GemSpecCallable(context);
        // Calls the interpreter associates with Gem::Specification are forwarded to
        // gemSpecCallable, which writes into the same context.
        interpreter.registerCallable(new PsiCallable() {
          @Override
          public void processCall(RCallArguments arguments) {
            gemSpecCallable.processCall(arguments);
          }
        }, "Gem::Specification");
        interpreter.interpret(file, null);
  }

  private static void loadVersionFromFile(VirtualFile gemFile, GemDataContext context) {
    final String rawVersion = GemsDataKeys.VERSION.getData(context);
    // Only a version written as a constant reference is resolved, e.g. "MyGem::VERSION"; a literal
    // such as "1.2.3" has no "::" and returns here.
    if (rawVersion == null || !rawVersion.contains("::")) return;
    final VirtualFile libDir = gemFile.findChild("lib");
    if (libDir == null) return;
    final int colon = rawVersion.lastIndexOf("::");
    // For "MyGem::VERSION" the qualifier is "VERSION"; the first path tried is the underscore-case
    // form of the whole string plus ".rb", and the second is that of "MyGem" plus ".rb".
    final String path = NamingConventions.toUnderscoreCase(rawVersion, false) + ".rb";
    final String qualifier = rawVersion.substring(colon + 2);
    VirtualFile versionFile = libDir.findFileByRelativePath(path);
    if (versionFile == null) {
      // module Some::Module
      // const Version = ...  #<=== here
      //   end
      final String alternativePath = NamingConventions.toUnderscoreCase(rawVersion.substring(0, colon), false) + ".rb";
      versionFile = libDir.findFileByRelativePath(alternativePath);
    }
    if (versionFile == null) return;
    try {
      final String text = VfsUtil.loadText(versionFile);
      // get the quoted value assigned to the constant named by the last qualifier part
      final Matcher m = Pattern.compile("^\\s*" + qualifier + "\\s*=\\s*['\"](.*)['\"].*$", Pattern.MULTILINE).matcher(text);
      if (m.find() && m.groupCount() > 0) {
        context.putData(VERSION, TextUtil.removeQuoting(m.group(1)));
      }
    }
    catch (IOException e) {
      // On failure VERSION keeps the constant text, e.g. "MyGem::VERSION".
      LOG.warn("Failed to read version file", e);
    }
  }

  /**
   * A spec whose directory holds .git gets GIT set and REF set to the text after the last '-' in
   * the directory name, e.g. "foo-abc123" gives "abc123"; a name without '-' stores neither.
   */
  private static void readGitRef(VirtualFile specFile, GemDataContext data) {
    final VirtualFile gemDir = specFile.getParent();
    if (gemDir == null)
      return;
    VirtualFile gitDir = gemDir.findChild(".git");
    if (gitDir == null)
      return;
    final String name = gemDir.getName();
    int i = name.lastIndexOf('-');
    if (i == -1)
      return;
    String ref = name.substring(i+1);
    data.putData(GemsDataKeys.GIT, true);
    data.putData(GemsDataKeys.REF, ref);
  }

  /**
   * Turns each forwarded Gem::Specification call into context data: assigned attributes become
   * single values, and unassigned dependency calls add to dependency sets.
   */
  static class GemSpecCallable implements PsiCallable {
    private final GemDataContext context;

    public GemSpecCallable(GemDataContext context) {
      this.context = context;
    }

    @Override
    public void processCall(RCallArguments arguments) {
      // This is null unless the call is the left side of an assignment such as s.name = ..., which
      // is why dependency calls take the argument == null branch.
      final RAssignmentExpression assignment = getAssignmentByLeftPart(arguments.getCallElement());
      final String command = arguments.getCommand();

      // A value exists only for attribute assignments such as s.name = "x". Calls that are not
      // assigned are handled only as dependency declarations. Specs that rubygems writes have
      // "x".freeze for "x".
      final RPsiElement argument = assignment != null ? RubyPsiUtil.unfreeze(assignment.getValue()) : null;

      if (argument == null) {
        // handle main dependencies
        if (isDependencyCommand(command)) {
          addDependencies(arguments);
        }
        return;
      }

      if (strEqual(NAME_ATTRIBUTE, command)) {
        final String name;
        if (argument instanceof RStringLiteral) {
          name = removeQuoting(argument.getText());
        }
        else {
          name = SPEC_NAME.getData(context);
        }
        context.putData(NAME, name);
      }
      else if (strEqual(VERSION_ATTRIBUTE, command)) {
        context.putData(VERSION, removeQuoting(argument.getText()));
      }
      else if (strEqual(EMAIL_ATTRIBUTE, command)) {
        if (argument instanceof RArray) {
          context.putData(EMAIL, arrayToString((RArray)argument));
        }
        else {
          context.putData(EMAIL, removeQuoting(argument.getText()));
        }
      }
      else if (strEqual(HOMEPAGE_ATTRIBUTE, command)) {
        context.putData(HOMEPAGE, removeQuoting(argument.getText()));
      }
      else if (strEqual(SUMMARY_ATTRIBUTE, command)) {
        context.putData(SUMMARY, removeQuoting(argument.getText()));
      }
      else if (strEqual(AUTHORS_ATTRIBUTE, command) && argument instanceof RArray) {
        context.putData(AUTHORS, arrayToString((RArray)argument));
      }
    }

    private void addDependencies(RCallArguments arguments) {
      // Only add_development_dependency selects the development set; the other two dependency
      // names share DEPENDENCIES.
      final boolean isDevDependency = DEVELOPMENT_DEPENDENCIES_ATTRIBUTE.equals(arguments.getCommand());
      Set<GemDependency> dependencies = isDevDependency
                                        ? DEVELOPMENT_DEPENDENCIES.getData(context)
                                        : DEPENDENCIES.getData(context);
      // The set is created lazily and stored in the context, so later calls add to the same
      // instance that readGemSpec later filters.
      if (dependencies == null) {
        dependencies = new HashSet<GemDependency>();
        context.putData(isDevDependency
                        ? DEVELOPMENT_DEPENDENCIES
                        : DEPENDENCIES, dependencies);
      }

      final List<RPsiElement> args = arguments.getArguments();
      // Only the two-argument form (name, requirement) is recorded, e.g. add_dependency "rake",
      // ">= 0.8"; other arity adds nothing, though an empty set may already have been stored.
      if (args.size() == 2) {
        final String name = removeQuoting(RubyPsiUtil.unfreeze(args.get(0)).getText());
        final RPsiElement el = args.get(1);
        addDependencyElement(name, el, dependencies);
      }
    }

    private static void addDependencyElement(String name, RPsiElement value, Set<GemDependency> result) {
      if (value instanceof RStringLiteral) {
        final GemDependency dependency = GemDependency.create(name, removeQuoting(value.getText()));
        if (dependency != null) {
          result.add(dependency);
        }
      }
      else if (value instanceof RArray) {
        final PsiElement[] elements = value.getChildren();
        // An array requirement yields one dependency per element, e.g. ["> 1.0", "< 2.0"] gives
        // two entries with the same name; an empty array adds none.
        if (elements.length != 0 && elements[0] instanceof RListOfExpressions) {
          for (RPsiElement version : ((RListOfExpressions)elements[0]).getElements()) {
            final GemDependency dependency = GemDependency.create(name, removeQuoting(version.getText()));
            if (dependency != null) {
              result.add(dependency);
            }
          }
        }
      }
    }

    private static boolean isDependencyCommand(String command) {
      return strEqual(command, DEPENDENCIES_ATTRIBUTE) ||
             strEqual(command, RUNTIME_DEPENDENCIES_ATTRIBUTE) ||
             strEqual(command, DEVELOPMENT_DEPENDENCIES_ATTRIBUTE);
    }
  }

  private void refreshGemSpec(final VirtualFile specFile) {
    ApplicationManager.getApplication().runReadAction(new Runnable() {
      public void run() {
        final String path = specFile.getPath();
        if (!watchRequests.containsKey(path)) {
          // The watch is added non-recursively, and only once per path even if the spec is evicted
          // and read again.
          watchRequests.put(path, LocalFileSystem.getInstance().addRootToWatch(path, false));
        }
      }
    });
  }

  @Override
  public void dispose() {
    // The listener is removed first so no eviction runs while the watches are being released.
    VirtualFileManager.getInstance().removeVirtualFileListener(vfsListener);
    for (LocalFileSystem.WatchRequest request : watchRequests.values()) {
      if (request != null) LocalFileSystem.getInstance().removeWatchedRoot(request);
    }
    watchRequests.clear();
  }
}
