/*
 * Installs Ruby gems into an SDK and can add the resulting gems to a module, collecting every
 * failure as a dependency-to-message entry in a caller-supplied error map that all steps share.
 * installGemsRequirements sorts requirements into already installed, direct downloads and ones
 * that need a repository search, then calls the central installGems once for each group. That
 * method runs the work as a modal or background progress task: it installs what is absent, gathers
 * installed gems and resolved dependencies, schedules the module update on the event thread and
 * shows errors. getOrInstallDebugIdeGem checks the debugger gems against minimum versions, asks
 * the user, installs bundled gem files and remembers per SDK which minimums it already asked
 * about.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.VersionComparatorUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.CachingRemoteGemProvider;
import org.jetbrains.plugins.ruby.gem.gem.GemRunner;
import org.jetbrains.plugins.ruby.gem.ui.GemUiUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubySupportLoader;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated.
 */
public class GemInstallUtil {
  /**
   * Minimum versions that DebugGemType compares installed debugger gems against; they are also
   * what storeDebugGemVersions saves, so changing one makes the update prompt appear again.
   */
  private static final String IDE_GEM_VERSION = "0.4.17.beta3";
  private static final String BASE_18_GEM_VERSION = "0.10.5.jb2";
  private static final String BASE_19_GEM_VERSION = "0.11.26";
  private static final String BASE_JAVA_GEM_VERSION = "0.10.3.4";

  /**
   * Each pattern must match a whole file name in the bundled gems directory, with group 1
   * capturing the version, e.g. "rcov-1.2-java.gem".
   */
  @NonNls
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern RCOV_GEM_PATTERN = Pattern.compile("rcov-([0-9]+(\\.[0-9A-z]+)*)-java.gem");
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern DEBUG_BASE_JAVA_PATTERN = Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*)-java.gem");
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern DEBUG_BASE_PATTERN = Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*).gem");
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern DEBUG_BASE19X_PATTERN = Pattern.compile("ruby-debug-base19x-([0-9]+(\\.[0-9A-z]+)*).gem");
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern DEBUG_BASE_MSWIN_PATTERN = Pattern.compile("ruby-debug-base-([0-9]+(\\.[0-9A-z]+)*)(-x86)?-mswin32.gem");
  @SuppressWarnings({"HardCodedStringLiteral"})
  private static final Pattern DEBUG_IDE_PATTERN = Pattern.compile("ruby-debug-ide-([0-9]+(\\.[0-9A-z]+)*).gem");
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.GemInstallUtil");
  /**
   * Substrings that isWindowsI386Platform searches for in the SDK platform string.
   */
  private static final String MSWIN32_PLATFORM = "mswin32";
  private static final String MINGW32_PLATFORM = "mingw32";

  private GemInstallUtil() {
  }

  /**
   * Runs in the background, adds the resulting gems to the module and shows an error dialog when
   * done.
   */
  public static void installAndAddGemsInBackground(@NotNull final Sdk sdk,
                                                   @NotNull final Module module,
                                                   @NotNull final Collection<GemRequirement> requirements,
                                                   final boolean installDependencies,
                                                   final boolean generateDocs,
                                                   @NotNull final Map<GemDependency, String> errorHolder) {
    installGemsRequirements(sdk, module, requirements, installDependencies, generateDocs,
        true, true, true, errorHolder);
  }

  public static Collection<GemInfo> installGems(@NotNull Sdk jdk, @Nullable Module module,
                                                @NotNull Collection<GemInfo> gemsToInstall,
                                                boolean forceInstallUpdates, boolean ignoreErrors,
                                                @NotNull final Map<GemDependency, String> errorHolder) {
    // Each GemInfo becomes a dependency before it is passed to the dependency-based overload.
    return installGemsDependencies(jdk, module,
        ContainerUtil.map(gemsToInstall, new Function<GemInfo, GemDependency>() {
          public GemDependency fun(final GemInfo gemInfo) {
            return gemInfo.asDependency();
          }
        }), forceInstallUpdates, ignoreErrors, errorHolder);
  }

  public static Collection<GemInfo> installGemsDependencies(@NotNull Sdk jdk,
                                                            @Nullable Module module,
                                                            @NotNull Collection<GemDependency> gemsToInstall,
                                                            boolean installDependencies, boolean ignoreErrors,
                                                            @NotNull final Map<GemDependency, String> errorHolder) {
    // Runs modally with no remote search, no module update and no dialog, so callers must read
    // errorHolder themselves.
    return installGems(jdk, module, gemsToInstall, null, installDependencies, ignoreErrors, false, false, false,
        errorHolder);
  }

  /**
   * Central installer: the explicit list wins, and the computable is consulted only when that list
   * is empty; everything runs inside a progress task so installs and remote queries show progress
   * and can be cancelled.
   */
  public static Collection<GemInfo> installGems(@NotNull final Sdk jdk,
                                                @Nullable final Module module,
                                                @NotNull final Collection<GemDependency> gemsToInstall,
                                                @Nullable final Computable<Collection<GemDependency>> findGemsComputable,
                                                final boolean installDependencies,
                                                final boolean forceInstallUpdates,
                                                final boolean updateModule, boolean background, final boolean showErrors,
                                                @NotNull final Map<GemDependency, String> errorHolder) {
    // A module update needs a module to change, so updateModule without one is rejected.
    assert !updateModule || module != null;
    // With nothing to install and nothing to search, it returns at once, starting no task and
    // reporting no errors.
    if (gemsToInstall.isEmpty() && findGemsComputable == null) {
      return Collections.emptySet();
    }
    final Project project = module != null ? module.getProject() : null;
    final Ref<Collection<GemInfo>> resultRef = new Ref<Collection<GemInfo>>();
    final Runnable installRunnable = new Runnable() {
      public void run() {
        final Collection<GemDependency> dependenciesToInstall;
        // The remote search runs here, inside the task, rather than when the computable is
        // created.
        if (gemsToInstall.isEmpty() && findGemsComputable != null) {
          dependenciesToInstall = findGemsComputable.compute();
        } else {
          dependenciesToInstall = gemsToInstall;
        }
        // Errors from the search, such as gems not found, are still shown even when nothing is
        // left to install.
        if (dependenciesToInstall.isEmpty()) {
          reportErrors(showErrors, project, errorHolder);
          return;
        }

        installMissingGems(project, jdk, dependenciesToInstall, installDependencies, forceInstallUpdates, errorHolder);

        // The result holds the installed gems that match the requested dependencies; the HashSet
        // removes duplicates that dependency resolution may add again.
        Collection<GemInfo> gems = GemManager.getInstance().getInstalledGems(
            jdk, dependenciesToInstall, errorHolder);
        final Set<GemInfo> result = new HashSet<GemInfo>(gems);
        if (installDependencies) {
          // The resolver uses the module's current gems as context; with no module it gets an
          // empty set.
          final Set<GemInfo> installedGems = module != null ? GemManager.getAllGems(module) : Collections.<GemInfo>emptySet();
          result.addAll(new GemRequirementsResolver(jdk, installedGems, gems).resolveDependencies());
        }
        resultRef.set(result);
        // Root model changes must happen on the event thread inside a write action, and this
        // runnable may be on a pooled thread, so the update is queued with invokeLater.
        if (updateModule && !result.isEmpty()) {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              ApplicationManager.getApplication().runWriteAction(new Runnable() {
                public void run() {
                  final ModifiableRootModel modifiableRootModel =
                      GemModificationUtil.getModuleModifiableModel(module);
                  GemManager.addGemsToModule(modifiableRootModel, result);
                  GemModificationUtil.commitModuleModifiableModel(modifiableRootModel);
                }
              });
            }
          });
        }
        reportErrors(showErrors, project, errorHolder);
      }
    };
    final String progressText = RBundle.message("gems.gem.installing");
    final Task task;
    if (background) {
      task = new Task.Backgroundable(project, progressText) {
        public void run(@NotNull ProgressIndicator indicator) {
          installRunnable.run();
        }
      };
    } else {
      task = new Task.Modal(project, progressText, true) {
        public void run(@NotNull ProgressIndicator indicator) {
          installRunnable.run();
        }
      };
    }
    ProgressManager.getInstance().run(task);
    // A modal task has finished by the time run returns; a background one may not have set the
    // result yet, and then an empty list is returned.
    return resultRef.get() != null ? resultRef.get() : Collections.<GemInfo>emptyList();
  }

  /**
   * The dialog is queued to the event thread and reads errorHolder when it runs, so entries added
   * later in the same task still appear.
   */
  private static void reportErrors(boolean showErrors, final Project project, final Map<GemDependency, String> errorHolder) {
    if (showErrors) {
      //noinspection SSBasedInspection
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        public void run() {
          GemUiUtil.showInstallErrors(project, errorHolder);
        }
      });
    }
  }

  /**
   * Returns true only when errorHolder stays empty. Dependencies are installed only for non-JRuby
   * SDKs. A missing bundled file raises ExecutionException, which is recorded under "rcov" and
   * shown here, because the install call never ran.
   */
  public static boolean installBundledRCov(final Sdk jdk, final Module module) {
    Map<GemDependency, String> errorHolder = new HashMap<GemDependency, String>();
    try {
      installGemsRequirements(
          jdk, module,
          findBundledGemRequirements("Bundled RCov gem not found", RCOV_GEM_PATTERN),
          !JRubySdkType.isJRubySDK(jdk),
          false, false, false, true, errorHolder);
    } catch (ExecutionException e) {
      errorHolder.put(GemDependency.any("rcov"), e.getMessage());
      GemUiUtil.showInstallErrors(module.getProject(), errorHolder);
    }
    return errorHolder.isEmpty();
  }

  /**
   * Returns the installed debug IDE gem version, or null. It throws when a confirmed install fails
   * or a bundled gem file is missing.
   */
  @Nullable
  public static String getOrInstallDebugIdeGem(@Nullable Module module, @NotNull Sdk sdk, String ideGemName) throws ExecutionException {
    final Project project = module != null ? module.getProject() : null;

    DebugGemType baseType = DebugGemType.getBaseType(sdk);
    GemInfo ide = GemSearchUtil.findGem(sdk, ideGemName);
    final boolean ideOk = DebugGemType.IDE.isAtLeastRequired(ide);

    final String baseGemName = RubyAbstractCommandLineState.getDebugBaseGemName(sdk);
    GemInfo base = GemSearchUtil.findGem(sdk, baseGemName);
    final boolean baseOk = baseType.isAtLeastRequired(base);

    // Both gems present and at their minimums: nothing to ask.
    if (ide != null && ideOk && baseOk) {
      return ide.getVersion();
    }

    String platform = RubySdkType.getPlatform(sdk);

    String msg;
    // Checked in order: base missing, base outdated, IDE gem missing, IDE gem outdated. The
    // outdated cases are skipped once the user was asked about the current minimum. If the base is
    // below BASE_19 and the stored value equals that minimum, the base check is skipped and the
    // IDE gem is examined.
    if (base == null) {
      msg = RBundle.message("gems.install.debug.gem", baseGemName);
    }
    else if (!baseOk && !alreadyAskedToUpdate(sdk, baseType)) {
      msg = RBundle.message("gems.update.debug.gem", baseGemName);
    }
    else if (ide == null) {
      msg = RBundle.message("gems.install.debug.gem", ideGemName);
    }
    else if (!ideOk && !alreadyAskedToUpdate(sdk, DebugGemType.IDE)) {
      msg = RBundle.message("gems.update.debug.gem", ideGemName);
    } else {
      // Only outdated gems remain and the user was already asked, so the existing version is used
      // without a prompt.
      return ide.getVersion();
    }

    int answer = Messages.showYesNoDialog(project, msg,
        RBundle.message("gems.debugger.alert.title"),
        Messages.getQuestionIcon());
    if (answer == DialogWrapper.OK_EXIT_CODE) {
      Map<GemDependency, String> errorHolder = new HashMap<GemDependency, String>();
      List<GemRequirement> gemsRequirements;
      final boolean ruby18 = RubySdkType.isRuby18(sdk);
      final boolean isJRuby = JRubySdkType.isJRubySDK(sdk);
      // JRuby uses the Java base gem plus the IDE gem, with no linecache, and because isJRuby is
      // true, dependencies are not installed.
      if (isJRuby) {
        gemsRequirements = findBundledGemRequirements(
          RBundle.message("gems.bundled.jruby.debug.not.found"),
          DEBUG_BASE_JAVA_PATTERN,  DEBUG_IDE_PATTERN);
      } else {
        if (SystemInfo.isWindows && isWindowsI386Platform(platform) && ruby18) {
          gemsRequirements = findBundledGemRequirements(
              RBundle.message("gems.bundled.win32.debug.not.found"),
              DEBUG_BASE_MSWIN_PATTERN,  DEBUG_IDE_PATTERN);
          // linecache has no URL and no ".gem" name, so installGemsRequirements sends it to the
          // remote search, which installs it in the first installGems call, before the bundled
          // files that are installed second.
          gemsRequirements.add(0, GemRequirement.asRequirement(GemDependency.any("linecache")));
        } else {
          final Pattern baseGemPattern = ruby18 ? DEBUG_BASE_PATTERN  : DEBUG_BASE19X_PATTERN;
          gemsRequirements = findBundledGemRequirements(
              RBundle.message("gems.bundled.debug.not.found"),
              baseGemPattern,  DEBUG_IDE_PATTERN);
          gemsRequirements.add(0, GemRequirement.asRequirement(GemDependency.any(ruby18 ? "linecache" : "linecache19")));
        }
      }
      // Runs modally with no dialog; errors become the exception below instead.
      installGemsRequirements(sdk, module, gemsRequirements, !isJRuby, false, false, false, false, errorHolder);
      final String errorsText = GemUiUtil.buildInstallErrorsText(errorHolder);
      if (errorsText != null) {
        throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errorsText);
      }
      // Records the current minimums so the same versions do not trigger the prompt again for this
      // SDK.
      storeDebugGemVersions(sdk, DebugGemType.IDE, baseType);
      GemInfo newGem = GemSearchUtil.findGem(sdk, ideGemName);
      //noinspection ConstantConditions
      return newGem != null ? newGem.getVersion() : null;
    } else {
      // don't ask anymore
      storeDebugGemVersions(sdk, DebugGemType.IDE, baseType);
      // After a refusal, the IDE version is returned only when both gems exist, even if either is
      // outdated.
      return ide != null && base != null  ? ide.getVersion() : null;
    }
  }

  /**
   * Saves each type's minimum version under a key made from the SDK home path and the type name.
   */
  private static void storeDebugGemVersions(Sdk sdk, DebugGemType ide, DebugGemType base) {
    //noinspection ConstantConditions
    PropertiesComponent.getInstance().setValue(propertyKey(sdk, base), base.getVersion());
    PropertiesComponent.getInstance().setValue(propertyKey(sdk, ide), ide.getVersion());
  }

  /**
   * True once the stored value is at least the current minimum. For example, a stored
   * "0.4.17.beta3" against IDE_GEM_VERSION compares 0, so the user is not asked again.
   */
  private static boolean alreadyAskedToUpdate(@NotNull Sdk sdk, DebugGemType type) {
    final String lastAskedVersion = PropertiesComponent.getInstance().getValue(propertyKey(sdk, type));
    return VersionComparatorUtil.compare(lastAskedVersion, type.getVersion()) >= 0;
  }

  /**
   * For example, an SDK home of "<home>" and type IDE give the key "<home>:IDE".
   */
  private static String propertyKey(Sdk sdk, DebugGemType type) {
    //noinspection ConstantConditions
    return sdk.getHomePath() + ":" + type.name();
  }

  /**
   * Returns a mutable list, in pattern order, with one requirement per pattern. Callers insert at
   * index 0. A missing directory or any unmatched pattern throws, with errMessage appended to the
   * generic failure text.
   */
  private static List<GemRequirement> findBundledGemRequirements(final String errMessage, Pattern... gemPatterns) throws ExecutionException {
    final String gems = RubySupportLoader.getScriptFullPath(RubySupportLoader.class, "rb/gems");
    if (gems == null) {
      throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errMessage);
    }
    // The refresh runs in a write action, so a directory that has not yet been seen is picked up.
    final VirtualFile gemPath = ApplicationManager.getApplication().runWriteAction(new Computable<VirtualFile>() {
      public VirtualFile compute() {
        return LocalFileSystem.getInstance().refreshAndFindFileByPath(gems);
      }
    });
    if (gemPath == null) {
      throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errMessage);
    }
    // preloading:
    ApplicationManager.getApplication().runWriteAction(new Runnable() {
      public void run() {
        gemPath.getChildren();
      }
    });
    // ContainerUtil.map keeps pattern order and yields null for a pattern that no file matches.
    List<String> gemFiles = ContainerUtil.map(gemPatterns, new Function<Pattern, String>() {
      public String fun(final Pattern gemPattern) {
        return findBundledDebugGem(gemPath, gemPattern);
      }
    });
    List<GemRequirement> gemsRequirements = new ArrayList<GemRequirement>();
    for (String gemFile : gemFiles) {
      if (gemFile == null) {
        throw new ExecutionException(RBundle.message("gems.gem.installing.failed") + ". " + errMessage);
      }
      // The requirement is named by the file path, which ends in ".gem", so
      // installGemsRequirements treats it as a direct download.
      gemsRequirements.add(GemRequirement.asRequirement(GemDependency.any(gemFile)));
    }
    return gemsRequirements;
  }

  private static boolean isWindowsI386Platform(String platform) {
    // Needs "i386" plus one of the Windows platform names: "i386-mswin32" passes, "x64-mingw32"
    // does not.
    return platform != null && platform.contains("i386") && (platform.contains(MSWIN32_PLATFORM) || platform.contains(MINGW32_PLATFORM));
  }

  /**
   * Returns the path of the first child whose whole name matches, in getChildren order, or null.
   */
  @Nullable
  public static String findBundledDebugGem(VirtualFile path, Pattern pattern) {
    final VirtualFile[] children = path.getChildren();
    for (VirtualFile child : children) {
      if (pattern.matcher(child.getName()).matches()) {
        return child.getPath();
      }
    }
    return null;
  }

  /**
   * Compares against gems that were installed when the method started and installs only the absent
   * ones through GemRunner. Once a "Cancelled" result or a cancelled indicator is seen, every
   * remaining dependency is recorded as "Cancelled" and not attempted.
   */
  private static void installMissingGems(@Nullable Project project, @NotNull Sdk jdk, @NotNull Collection<GemDependency> deps,
                                         boolean installDependencies, boolean forceInstallUpdates,
                                         @NotNull final Map<GemDependency, String> errorHolder) {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    final Collection<GemInfo> installedGems = GemManager.getInstance().getAllGems(jdk);
    boolean indicatorCancelled = false;
    for (GemDependency dep : deps) {
      if (indicatorCancelled) {
        errorHolder.put(dep, "Cancelled");
        continue;
      }
      final GemInfo existingGem = GemSearchUtil.findGem(installedGems, dep);
      if (existingGem == null) {
        Pair<Boolean, String> result = GemRunner.install(project, jdk, dep, dep.getUrl(), installDependencies, forceInstallUpdates);
        LOG.info("Installed gem: " + dep.getDescription());
        if (result.first) {
          // successfull install
        } else {
          errorHolder.put(dep, result.second);
          // A runner result of "Cancelled" stops the remaining installs as well.
          indicatorCancelled = "Cancelled".equals(result.second);
        }
      }
      // Checked after each dependency, so a cancel takes effect from the next one.
      indicatorCancelled |= indicator.isCanceled();
    }
  }

  /**
   * For example, "foo-1.0.gem" is true and "foo" is false.
   */
  public static boolean isRawGem(final String name) {
    return name.endsWith(".gem");
  }

  /**
   * Requirements from a path are skipped entirely. Installed matches go straight into the result.
   * A single dependency with a URL or a ".gem" name is installed directly, and the rest are
   * searched for remotely. The two installGems calls add their gems to the same result.
   */
  public static Collection<GemInfo> installGemsRequirements(@NotNull Sdk jdk, @Nullable Module module,
                                                            @NotNull Collection<GemRequirement> requirements,
                                                            boolean installDependencies, boolean forceInstallUpdates,
                                                            boolean updateModule, boolean inBackground, boolean showErrors,
                                                            @NotNull Map<GemDependency, String> errorHolder) {
    // resolve the simple ones
    final Collection<GemInfo> allGems = GemManager.getInstance().getAllGems(jdk);
    final Collection<GemInfo> found = new HashSet<GemInfo>();
    final Collection<GemDependency> directDownloads = new HashSet<GemDependency>();
    final Set<GemRequirement> collected = new HashSet<GemRequirement>();
    // Iterates over an array copy of the requirements.
    final GemRequirement[] requirementsArray = requirements.toArray(new GemRequirement[requirements.size()]);
    for (GemRequirement requirement : requirementsArray) {
      if (requirement.isFromPath()) {
        continue;
      }
      GemDependency[] dependencies = requirement.getDependencies();
      GemInfo gemInfo = GemSearchUtil.findGem(allGems, requirement);
      if (gemInfo != null) {
        found.add(gemInfo);
      } else if (dependencies.length == 1 &&
          (dependencies[0].getUrl() != null || isRawGem(requirement.getName()))) {
        directDownloads.add(dependencies[0]);
      } else {
        collected.add(requirement);
      }
    }

    // tries to resolve other by hitting the Internet!
    found.addAll(
        installGems(jdk, module, Collections.<GemDependency>emptySet(),
            createRemoteGemSearch(module, jdk, collected, errorHolder),
            installDependencies, forceInstallUpdates, updateModule, inBackground, showErrors && directDownloads.isEmpty(), errorHolder));
    found.addAll(installGems(jdk, module, directDownloads, null, installDependencies, forceInstallUpdates, updateModule,
        inBackground, showErrors, errorHolder));

    return found;
  }

  // resolves gem requirements using remote gem repositories
  private static Computable<Collection<GemDependency>> createRemoteGemSearch(final Module module,
                                                                             final Sdk jdk,
                                                                             final Set<GemRequirement> collected,
                                                                             final Map<GemDependency, String> errorHolder) {
    return new Computable<Collection<GemDependency>>() {
      public Collection<GemDependency> compute() {
        final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
        if (indicator != null) {
          indicator.setText("Searching gem repositories...");
        }
        final Set<GemInfo> remoteFound = new HashSet<GemInfo>();
        for (GemRequirement requirement : collected) {
          final String url = requirement.getUrl();
          // A requirement's own URL replaces the whole list of cached repositories; with none cached,
          // the sources that rubygems is set up with are asked (a null url).
          final String[] cachedUrls = url != null ? new String[]{url} : CachingRemoteGemProvider.getInstance().getCachedUrls();
          // An empty cache becomes a single null entry, so one query still goes to the configured
          // sources.
          tryToFindRemoteGem(module, jdk, requirement, cachedUrls.length > 0 ? cachedUrls : new String[]{null}, remoteFound, errorHolder);
        }
        // The gems found become the dependency list that installGems then installs.
        return ContainerUtil.map(remoteFound, new Function<GemInfo, GemDependency>() {
          public GemDependency fun(GemInfo gemInfo) {
            return gemInfo.asDependency();
          }
        });
      }
    };
  }

  /**
   * Tries the URLs in order and stops at the first repository with a matching gem. A miss is
   * recorded under a name-only dependency only when the URL tried is the array's last element; for
   * example, a miss on A followed by a hit on B leaves no error.
   */
  private static void tryToFindRemoteGem(final Module module,
                                         final Sdk jdk,
                                         final GemRequirement requirement,
                                         final String[] cachedUrls,
                                         final Set<GemInfo> remoteFound, 
                                         @NotNull final Map<GemDependency, String> errorHolder) {
    for (String url : cachedUrls) {
      final GemDependency dep = GemDependency.any(requirement.getName());
      final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
      // Cancellation records "Cancelled" for this gem and stops trying further repositories.
      if (indicator != null && indicator.isCanceled()) {
        errorHolder.put(dep, "Cancelled");
        break;
      } else {
        final Collection<GemInfo> gemInfos = queryRemoteGems(module, jdk, requirement, url);
        final GemInfo remoteGem = GemSearchUtil.findGem(gemInfos, requirement);
        if (remoteGem != null) {
          LOG.debug("gem " + remoteGem.getName() + " found in repo " + url);
          // found, lets install
          remoteFound.add(remoteGem);
          break;
        } else if (url == cachedUrls[cachedUrls.length - 1]) {
          // not found and no more urls to try
          errorHolder.put(dep, "No gem satisfying dependency found in remote gem repositories");
        }
      }
    }
  }

  /**
   * Queries by name only; version matching happens afterwards in GemSearchUtil.findGem against the
   * requirement.
   */
  @Nullable
  private static Collection<GemInfo> queryRemoteGems(final Module module,
                                                    final Sdk jdk,
                                                    final GemRequirement requirement, String url) {
    return GemRunner.query(
        module != null ? module.getProject() : null,
        jdk, url, null, requirement.getName());
  }

  /**
   * Maps each SDK kind to the minimum debugger gem version it needs; both Java base types share
   * one version.
   */
  private enum DebugGemType {
    BASE_18(BASE_18_GEM_VERSION),
    BASE_19(BASE_19_GEM_VERSION),
    BASE_JAVA_18(BASE_JAVA_GEM_VERSION),
    BASE_JAVA_19(BASE_JAVA_GEM_VERSION),
    IDE(IDE_GEM_VERSION);

    private final String version;

    private DebugGemType(String version) {
      this.version = version;
    }

    public String getVersion() {
      return version;
    }

    /**
     * Builds the constant name from the SDK kind. A JRuby 1.9 SDK gives "BASE_JAVA_19", and any
     * non-1.9 SDK falls back to the "_18" variant.
     */
    public static DebugGemType getBaseType(Sdk sdk) {
      String prefix = "BASE";
      if (JRubySdkType.isJRubySDK(sdk)) {
        prefix += "_JAVA";
      }
      return valueOf(prefix + (RubySdkType.isRuby19(sdk) ? "_19" : "_18"));
    }

    /**
     * A missing gem never qualifies; a version equal to the minimum does.
     */
    private boolean isAtLeastRequired(GemInfo gem) {
      if (gem == null) return false;
      return VersionComparatorUtil.compare(gem.getVersion(), getVersion()) >= 0;
    }
  }
}
