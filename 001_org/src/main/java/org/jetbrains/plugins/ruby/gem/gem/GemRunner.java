/*
 * Runs a Ruby SDK's gem and bundler tools and turns their output into results for the IDE. The
 * read-only commands (environment, version, list, query) go through runGem, which checks that the
 * bin folder and the chosen gem script exist and then runs the script through executeGemCommand
 * with a timeout or a cancel callback. install asks version() first to pick its flags, builds its
 * own command line in createGemCommandLine, and streams output into a consumer that decides
 * success from a "gems installed" line. findGemExecutableIn picks the script by interpreter type
 * and version string, and needsXOption decides whether -x goes to the interpreter. bundle passes
 * its arguments to runBundler, which runs in a background console and refreshes module roots when
 * the process ends.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.Output;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.history.LocalHistory;
import com.intellij.history.LocalHistoryAction;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationDisplayType;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.ActionRunner;
import com.intellij.util.ArrayUtil;
import com.intellij.util.Function;
import com.intellij.util.PairConsumer;
import com.intellij.util.net.HttpConfigurable;
import com.intellij.util.text.VersionComparatorUtil;

import java.io.Console;
import java.io.File;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemModificationUtil;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.bundler.BundlerConfigHider;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.run.ConsoleRunner;
import org.jetbrains.plugins.ruby.ruby.run.MergingCommandLineArgumentsProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyScriptRunner;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.sdk.jruby.JRubySdkType;
import org.jetbrains.plugins.ruby.utils.IdeaInternalUtil;
import org.jetbrains.plugins.ruby.rvm.RVMSupportUtil;

/**
 * Holds only static members; the private constructor keeps it from being instantiated.
 */
public class GemRunner {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.gem.GemRunner");
  @NonNls private static final String GEM_NAME = "gem";
  @NonNls private static final String GEM_BAT_NAME = "gem.bat";
  @NonNls private static final String JGEM_NAME = "jgem";
  @NonNls private static final String IGEM_NAME = "igem";
  @NonNls private static final String GEM19_NAME = "gem19";
  @NonNls private static final String GEM1_9_NAME = "gem1.9";
  @NonNls private static final String GEM18_NAME = "gem18";
  @NonNls private static final String GEM1_8_NAME = "gem1.8";
  @NonNls private static final String MACGEM_NAME = "macgem";
  @NonNls private static final String ERROR_PREFIX = "ERROR: ";
  /**
   * Used with matches() on a chomped line, so the whole line must fit: "2 gems installed" and "gem
   * installed" match, but a line with other text around them does not.
   */
  @NonNls private static final Pattern INSTALLED_PATTERN = Pattern.compile("\\d*\\s*gem[s]?\\s*installed");

  /**
   * Starting error text of an install result; it stays in place until some output line replaces
   * it, so callers can compare against it to tell "nothing happened" from a real error.
   */
  public static final String CANCELLED = "Cancelled";

  /**
   * Tested with contains() against the SDK version string, e.g. a string holding "1.9.3" contains
   * ".9" and selects the 1.9-named scripts.
   */
  private static final String RUBY_1_9_MARKER = ".9";
  private static final String RUBY_1_8_MARKER = ".8";
  private static final String MACRUBY_NAME = "macruby";

  /**
   * Passed to the interpreter before the gem script; needsXOption decides whether it is added.
   */
  private static final String RUBY_X_OPTION = "-x";

  private GemRunner() {
  }

  /**
   * Runs bundler with module roots refreshed afterwards; runnable, if given, runs inside the write
   * action once bundler has exited.
   */
  public static void bundle(@Nullable Module module, @NotNull Sdk sdk, @Nullable String bundlerOpts,
                            @Nullable Runnable runnable, @Nullable String lockFileOpt) {
    // With no options the second argument is the word "bundle", so the command is the gem script
    // followed by "bundle"; with options, those options take that place instead.
    String bundleCommand = StringUtil.notNullize(bundlerOpts, "bundle");
    // With options given, the first element is the bundle script that the bundler gem provides,
    // rather than the SDK's gem script.
    String gemExecutable = bundlerOpts == null ? findGemExecutable(sdk) : GemUtil.getGemExecutableRubyScriptPath(module, sdk, "bundler", "bundle");

    List<String> commands = new ArrayList<String>();
    commands.add(gemExecutable);
    commands.add(bundleCommand);
    // The lock-file option text is split like a command line, so "--gemfile G" becomes two
    // separate arguments.
    if (!StringUtil.isEmpty(lockFileOpt)) {
      Collections.addAll(commands, ParametersList.parse(lockFileOpt));
    }
    runBundler(module, sdk, runnable, ArrayUtil.toStringArray(commands));
  }

  /**
   * Returns the trimmed output of "gem environment [arg]", or null when the run fails, prints
   * nothing, or prints text containing "LoadError".
   */
  @Nullable
  public static String environment(final Project project, final Sdk sdk, final String arg) {
    // A 30-second timeout is used here; runGem makes the run cancelable only when no positive
    // timeout is given, so this call is not cancelable.
    final Output output = runGem(sdk, project, null, arg != null ? Arrays.asList("environment", arg) : Collections.singletonList("environment"),
                                 RBundle.message("gems.checking.version"), 30, null);
    if (output == null) {
      return null;
    }
    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return null;
    }
    else if (stdout != null && !stdout.contains("LoadError")) {
      return stdout.trim();
    }
    return null;
  }

  /**
   * Returns the trimmed output of "gem --version", e.g. "1.3.7\n" becomes "1.3.7", or null on
   * failure or LoadError; with a timeout of -1 the run has no time limit and can be cancelled
   * through isCancelled.
   */
  @Nullable
  public static String version(final Project project, final Sdk sdk, final Function<Object, Boolean> isCancelled) {
    final Output output = runGem(sdk, project, isCancelled, Collections.singletonList("--version"),
                                 RBundle.message("gems.checking.version"), -1, null);
    if (output == null) {
      return null;
    }
    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return null;
    }
    else if (stdout != null && !stdout.contains("LoadError")) {
      return stdout.trim();
    }
    return null;
  }
  
  /**
   * Returns the raw stdout of a remote gem listing, or null when nothing was printed; errors on
   * stderr are reported as a balloon when a project is given, but stdout is still returned.
   */
  @Nullable
  public static String list(@Nullable final Project project, @NotNull final Sdk sdk, @Nullable final String sourceUrl,
                            @Nullable final Function<Object, Boolean> isCancelled, @NotNull final String version) {

    final List<String> args = new ArrayList<String>();
    args.add("list");
    args.add("--remote");
    // Flags depend on the rubygems version passed in: for "1.3.7" the args are list --remote --all
    // --prerelease, while for "1.1.0" they are list --remote --all --details.
    if (VersionComparatorUtil.compare(version, "1.1.0") >= 0) {
      args.add("--all");
    }
    addPrereleaseFlag(version, args);
    if(VersionComparatorUtil.compare(version, "1.2.0") < 0) {
      args.add("--details");
    }
    String description;
    if (!StringUtil.isEmpty(sourceUrl)) {
      args.add("--source");
      args.add(sourceUrl);
      description = RBundle.message("gems.gem.listing.remote.url", sourceUrl);
    } else {
      description = RBundle.message("gems.gem.listing.remote");
    }
    final Output output = runGem(sdk, project, isCancelled, args, description, -1, getProxyEnvs());
    if (output == null) {
      return null;
    }

    final String stderr = output.getStderr();
    if (!StringUtil.isEmpty(stderr)) {
      // A repository that rejects prerelease listings is retried with version "1.3.3", which is
      // below the --prerelease threshold yet at or above 1.2.0, so the retry sends list --remote
      // --all with neither --prerelease nor --details.
      if (isLegacyRepoError(stderr)) {
        return list(project, sdk, sourceUrl, isCancelled, "1.3.3");
      } else {
        if (project != null) {
          // The stderr text is turned into HTML for the balloon: the "ERROR: " prefix and the gem
          // banner are dropped and newlines become <br>.
          String message = stderr.replace(ERROR_PREFIX, "").replace("While executing gem ...", "")
            .replace("\n", "<br>") + "<br>Please check proxy settings and gem urls";


          final String title = "Failed to load remote gems" + (StringUtil.isEmpty(sourceUrl) ? "" : " " + sourceUrl);
          Notifications.Bus.notify(new Notification("Gems", title, message,
                                                    NotificationType.ERROR), NotificationDisplayType.BALLOON, project);
        }
      }
    }
    // Unlike version(), the output is returned untrimmed.
    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return null;
    }
    else {
      return stdout;
    }
  }

  /**
   * True for either form of the rejection a repository gives when it cannot serve prerelease
   * specs.
   */
  private static boolean isLegacyRepoError(String stderr) {
    return stderr.contains("Prereleases not supported on legacy repositories") ||
           (stderr.contains("bad response") && stderr.contains("prerelease_specs"));
  }

  /**
   * Adds --prerelease only when the rubygems version compares at or above 1.3.4.
   */
  private static void addPrereleaseFlag(String version, List<String> args) {
    if (VersionComparatorUtil.compare(version, "1.3.4") >= 0) {
      args.add("--prerelease");
    }
  }

  /**
   * Runs a remote detailed query for gems named exactly nameMask and parses the output; on any
   * failure or empty output it returns an empty list rather than null.
   */
  @NotNull
  public static List<GemInfo> query(@Nullable final Project project, @NotNull final Sdk sdk, @Nullable String sourceUrl,
                                    @Nullable final Function<Object, Boolean> isCancelled, @Nullable String nameMask) {
    // The installed rubygems version decides whether --prerelease is added below.
    String version = version(project, sdk, isCancelled);

    final List<String> args = new ArrayList<String>();
    args.add("query");
    args.add("--remote");
    args.add("--details");
    args.add("--all");
    addPrereleaseFlag(version, args);
    args.add("--name-matches"); args.add("^" + nameMask + "$");// anchored so only the exact name matches
    String description;
    if (!StringUtil.isEmpty(sourceUrl)) {
      args.add("--source");
      args.add(sourceUrl);
      description = RBundle.message("gems.gem.listing.remote.url", sourceUrl);
    } else {
      description = RBundle.message("gems.gem.listing.remote");
    }
    final Output output = runGem(sdk, project, isCancelled, args, description, -1, getProxyEnvs());
    if (output == null) {
      return Collections.emptyList();
    }
    final String stdout = output.getStdout();
    if (StringUtil.isEmpty(stdout)) {
      return Collections.emptyList();
    }
    else {
      // A missing source is passed to the parser as an empty string.
      return GemListParser.parse(stdout, sourceUrl != null ? sourceUrl : "", true);
    }
  }

  /**
   * The proxy goes to rubygems in the http_proxy and https_proxy environment variables, which it
   * reads when no --http-proxy is given, so that the password stays off the command line.
   */
  private static Map<String, String> getProxyEnvs() {
    // An empty map means no proxy variables are added to the child's environment.
    HttpConfigurable proxy = HttpConfigurable.getInstance();
    if (proxy == null || !proxy.USE_HTTP_PROXY) {
      return Collections.emptyMap();
    }
    final String proxyHost = proxy.PROXY_HOST;
    final int proxyPort = proxy.PROXY_PORT;
    if (StringUtil.isEmpty(proxyHost)) {
      return Collections.emptyMap();
    }
    final StringBuilder uri = new StringBuilder();
    uri.append(proxyHost.contains("://") ? "" : "http://");
    if (proxy.PROXY_AUTHENTICATION) {
      uri.append(proxy.PROXY_LOGIN);
      final String password = proxy.getPlainProxyPassword();
      if (!StringUtil.isEmpty(password)) {
        uri.append(":").append(password);
      }
      uri.append("@");
    }
    uri.append(proxyHost);
    if (proxyPort > 0) {
      uri.append(":").append(proxyPort);
    }
    final Map<String, String> envs = new HashMap<String, String>();
    envs.put("http_proxy", uri.toString());
    // The same URI goes into both variables, so HTTPS traffic also goes through the HTTP proxy.
    envs.put("https_proxy", uri.toString());
    return envs;
  }

  /**
   * Runs the SDK's gem script with params and returns its captured output, or null when the bin
   * folder or script is missing, the run is cancelled, or anything else throws.
   */
  @Nullable
  private static Output runGem(@NotNull Sdk cleanSdk, @Nullable Project project,
                               @Nullable Function<Object, Boolean> isCancelledFun,
                               @NonNls @NotNull List<String> params, @NotNull String modeDescription, int timeout,
                               @Nullable Map<String, String> envs) {

    try {
      // The run is cancelable only when there is no positive timeout; a cancel callback is
      // attached when one is given.
      final ExecutionMode mode = new ExecutionModes.SameThreadMode(timeout <= 0, modeDescription, timeout);
      if (isCancelledFun != null) {
        mode.setShouldCancelFun(isCancelledFun);
      }
      final String homePath = getBinDirectory(cleanSdk);
      final String scriptName = findGemExecutable(cleanSdk);
      // When getBinDirectory falls back to ".", that folder exists, so in practice only the script
      // test can fail here.
      if (!new File(homePath).exists() || !new File(scriptName).exists()) {
        return null;
      }
      return executeGemCommand(cleanSdk, project, scriptName, homePath, mode, envs, ArrayUtil.toStringArray(params));
    }
    catch (ProcessCanceledException ex) {
      return null;
    }
    catch (Exception ex) {
      LOG.error(ex);
      return null;
    }
  }

  /**
   * Returns (true, null) when output reports gems installed, otherwise false with the collected
   * error text, or CANCELLED when no output line changed the result.
   */
  public static Pair<Boolean, String /* error */> install(@Nullable final Project project, @NotNull final Sdk cleanSdk,
                                                          @NotNull final GemDependency dependency,
                                                          @Nullable String sourceUrl, final boolean includeDependencies, final boolean withDoc) {
    // The installed rubygems version chooses the documentation, dependency and user-install flags
    // below.
    final String currentVersion = version(project, cleanSdk, null);
    final Ref<Pair<Boolean, String>> result = Ref.create(Pair.create(false, CANCELLED));
    String gemName = dependency.getName();
    String gemPath = null;
    final boolean isRawGem = GemInstallUtil.isRawGem(gemName);
    if (isRawGem) {
      // For a raw gem path, the part before the last slash becomes the working path: "dir/foo.gem"
      // gives gemPath "dir" and gemName "foo.gem"; with no slash, i is -1, gemPath stays null and
      // the name is kept whole.
      int i = gemName.lastIndexOf('/');
      gemPath = i >= 0 ? gemName.substring(0, i) : null;
      gemName = gemName.substring(i + 1);
    }

    final StringBuilder inProgressBuffer = new StringBuilder();
    // Decides the result line by line: an "ERROR: " line sets a failure message; once a real
    // message exists, each later line is appended with a space; an installed line sets success and
    // logs any earlier message as a warning; and an error after success keeps success but records
    // the text.
    final PairConsumer<ProgressIndicator, String> pairConsumer = new PairConsumer<ProgressIndicator, String>() {
      @Override
      public void consume(ProgressIndicator pi, String line) {
        final String text;
        // Both output streams feed this consumer, so the shared buffer and the result are locked.
        // Text is held until a fragment ends in a newline, so the rules below see whole lines.
        synchronized (inProgressBuffer) {
          inProgressBuffer.append(toConsoleEncoding(line));
          // A fragment without a newline only waits in the buffer; the early return also means
          // text is always set when the code below runs.
          if (!line.endsWith("\n")) return;
          text = inProgressBuffer.toString();
          inProgressBuffer.delete(0, inProgressBuffer.length());
          final Pair<Boolean, String> pair = result.get();
          if (INSTALLED_PATTERN.matcher(TextUtil.chomp(text)).matches()) {
            if(pair.second != null && !CANCELLED.equals(pair.second)) {
              LOG.warn("Some errors happened during successful install: \n" + pair.second);
            }

            result.set(Pair.create(true, (String)null));
          }  else if (!pair.first && !CANCELLED.equals(pair.second)) {
            result.set(Pair.create(false, pair.second + " " + TextUtil.chomp(text)));
          }
          else {
            if (text.contains(ERROR_PREFIX)) {
              result.set(Pair.create(pair.getFirst(), text.replaceFirst(ERROR_PREFIX, "")));
            }
          }
        }
        // The progress indicator shows the last non-blank line.
        if (!StringUtil.isEmpty(text.trim())) {
          pi.setText2(text);
        }
      }
    };
    final List<String> args = new ArrayList<String>();
    args.add(gemName);
    // An exact or ranged version is passed with --version, e.g. args "foo --version 1.0".
    if (!dependency.isAny()) {
      args.add("--version");
      args.add(dependency.getVersionString());
    }
    if (!withDoc) {
      // rubygems 2.0 brought --no-document, and 3.0 dropped --no-rdoc and --no-ri
      if (VersionComparatorUtil.compare(currentVersion, "2.0") >= 0) {
        args.add("--no-document");
      } else {
        args.add("--no-rdoc");
        args.add("--no-ri");
      }
    }

    if (!includeDependencies) {
      args.add("--ignore-dependencies");
    } else {
      // For versions at or above 0.9.5 no flag is added, since dependencies are included without
      // one.
      if (VersionComparatorUtil.compare(currentVersion, "0.9.5") < 0) {
        args.add("--include-dependencies");
      }
    }
    // Gems go into the user's home only on non-Windows systems, with rubygems 1.3.6 or newer and
    // an interpreter that is not under RVM.
    if (!SystemInfo.isWindows && VersionComparatorUtil.compare(currentVersion, "1.3.6") >= 0 && !RVMSupportUtil.isRVMInterpreter(cleanSdk.getHomePath())) {
      args.add("--user-install");
    }

    if (!StringUtil.isEmpty(sourceUrl)) {
      args.add("--source");
      args.add(sourceUrl);
    }

    // Raw gem files get no proxy.
    final GeneralCommandLine cmdLine =
      createGemCommandLine(cleanSdk, gemPath, args, isRawGem ? Collections.<String, String>emptyMap() : getProxyEnvs());
    // Null means the bin folder or the gem script does not exist, and this is reported as a
    // missing SDK home path.
    if (cmdLine == null) {
      return Pair.<Boolean, String>create(false, RBundle.message("sdk.error.homepath.doesnt.exists", cleanSdk.getName()));
    }
    // runInstall waits for the process in the current thread, so by the next line the consumer has
    // already seen all output.
    runInstall(project, pairConsumer, "install", cmdLine, dependency.getDescription());
    return result.get();
  }


  /**
   * Needs a current progress indicator, since pi is used without a null check, so it must run
   * inside a progress task; the return value is -1 whether or not the process starts.
   */
  private static int runInstall(@Nullable Project project, PairConsumer<ProgressIndicator, String> pairConsumer,
                                final String cmdName,
                                @NotNull final GeneralCommandLine cmdLine,
                                String name) {
    final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
    pi.setText(RBundle.message("gems.gem.installing.gem", name));
    pi.setText2(RBundle.message("gems.gem.running.command", cmdLine.getCommandLineString()));

    try {
      final Process process = cmdLine.createProcess();
      final OSProcessHandler handler = new OSProcessHandler(process, "");
      handler.addProcessListener(new ProcessAdapter() {
        StringBuilder errorBuffer = new StringBuilder();
        public void onTextAvailable(ProcessEvent event, Key outputType) {
          final String text = event.getText();
          // Stderr fragments are joined here until one ends in a newline; stdout fragments are
          // passed on directly and joined inside the consumer.
          if (outputType == ProcessOutputTypes.STDERR) {
            errorBuffer.append(text);
            if (!event.getText().endsWith("\n")) return;
            pairConsumer.consume(pi, errorBuffer.toString());
            errorBuffer.delete(0, errorBuffer.length());
            return;
          }
          pairConsumer.consume(pi, text);
        }
      });
      handler.startNotify();
      // SameThreadMode makes the call wait for the process in the calling thread.
      ExecutionHelper.executeExternalProcess(project, handler, new ExecutionModes.SameThreadMode(null));
    }
    catch (ExecutionException e) {
      // The resource message is formatted with the command name; the process is not retried.
      LOG.error(MessageFormat.format(RBundle.message("gems.running.command.error", cmdName), cmdName), e);
    }
    return -1;
  }

  /**
   * Builds "[-x] gemScript install args..." with proxy variables in the environment, or returns
   * null when the bin folder or script is missing.
   */
  @Nullable
  private static GeneralCommandLine createGemCommandLine(Sdk cleanSdk, @Nullable String gemPath, List<String> args,
                                                         Map<String, String> proxyEnvs) {
    String workDirectory = cleanSdk.getHomePath();
    final String homePath = getBinDirectory(cleanSdk);
    final String executable = findGemExecutable(cleanSdk);
    if (!new File(homePath).exists() || !new File(executable).exists()) {
      return null;
    }
    final boolean withXOption = needsXOption(cleanSdk);
    // The array holds the arguments plus the script and "install", plus one more slot for -x, e.g.
    // args ["foo","--no-document"] on MRI give ["-x", script, "install", "foo", "--no-document"].
    String[] cmdParams = new String[args.size() + (withXOption ? 3 : 2)];
    int index = 0;
    if (withXOption) {
      cmdParams[index++] = RUBY_X_OPTION;
    }
    cmdParams[index++] = executable;
    cmdParams[index++] = "install";
    String[] argsArr = ArrayUtil.toStringArray(args);
    System.arraycopy(argsArr, 0, cmdParams, index, argsArr.length);

    // The map is copied before adding entries, so the caller's map, which may be an immutable
    // empty map, is never written to.
    Map<String, String> envs = new HashMap<String, String>(proxyEnvs);
    // For a JRuby SDK whose home path ends in ".exe", the "rake" variable is set to that path
    // followed by " -S rake".
    if (JRubySdkType.isJRubySDK(cleanSdk) && workDirectory.endsWith(".exe")) {
      final String rubyPath = FileUtil.toSystemDependentName(workDirectory);
      envs.put("rake", rubyPath + " -S rake");
    }

    // When a raw gem's folder is known, it is passed in place of the bin folder.
    return Runner.createAndSetupCmdLine(
      null,
      gemPath == null ? homePath : gemPath,
      envs,
      true,
      workDirectory,
      cleanSdk,
      cmdParams);
  }

  /**
   * Returns a script path in the SDK's bin folder; it may name a file that does not exist, which
   * callers check.
   */
  private static String findGemExecutable(Sdk cleanSdk) {
    return findGemExecutableIn(cleanSdk, getBinDirectory(cleanSdk));
  }

  private static String getBinDirectory(Sdk cleanSdk) {
    String path = RubySdkType.getBinPath(cleanSdk);
    // With no bin path, "." is used, so script paths become relative to the current folder.
    return path != null ? path : ".";
  }

  /**
   * Tries names in order, stopping at the first that exists as a regular file: jgem for JRuby,
   * igem for IronRuby, gem19, gem1.9 and Windows gem.bat for ".9" versions, gem18 and gem1.8 for
   * ".8" versions, macgem for MacRuby, and otherwise plain "gem".
   */
  private static String findGemExecutableIn(Sdk cleanSdk, String path) {
    String executable;
    String dirName = path + File.separator;

    if (JRubySdkType.isJRubySDK(cleanSdk)) {
      executable = findExistingFile(dirName, JGEM_NAME);
      if (executable != null) {
        return executable;
      }
    }
    if (RubySdkType.isIronRuby(cleanSdk)) {
      executable = findExistingFile(dirName, IGEM_NAME);
      if (executable != null) {
        return executable;
      }
    }
    String version;
    // The version string is read again for each test, so an SDK can match several blocks; the
    // first existing file wins.
    if ((version = cleanSdk.getVersionString()) != null && version.contains(RUBY_1_9_MARKER)) {
      executable = findExistingFile(dirName, GEM19_NAME);
      if (executable != null) {
        return executable;
      }

      executable = findExistingFile(dirName, GEM1_9_NAME);
      if (executable != null) {
        return executable;
      }


      if (SystemInfo.isWindows) {
        // use gem.bat only when there is no plain gem script
        final String gemExe = findExistingFile(dirName, GEM_BAT_NAME);
        if (gemExe != null && findExistingFile(dirName, GEM_NAME) == null) {
          return gemExe;
        }
      }
    }
    if ((version = cleanSdk.getVersionString()) != null && version.contains(RUBY_1_8_MARKER)) {
      executable = findExistingFile(dirName, GEM18_NAME);
      if (executable != null) {
        return executable;
      }

      executable = findExistingFile(dirName, GEM1_8_NAME);
      if (executable != null) {
        return executable;
      }
    }

    // Return MacGem for MacRuby.
    if ((version = cleanSdk.getVersionString()) != null && version.toLowerCase().contains(MACRUBY_NAME)) {
      executable = findExistingFile(dirName, MACGEM_NAME);
      if (executable != null) {
        return executable;
      }
    }

    // Fallback without any existence check: for bin "/r/bin" this gives "/r/bin/gem".
    return dirName + GEM_NAME;
  }

  @Nullable
  private static String findExistingFile(String dirName, String name) {
    String gemScript = dirName + name;
    final File file = new File(gemScript);
    // A folder with the same name does not count as a match.
    return file.exists() && file.isFile() ? gemScript : null;
  }

  @Nullable
  private static Output executeGemCommand(@NotNull Sdk cleanSdk,
                                          @Nullable Project project,
                                          @NotNull final String gemScript,
                                          @Nullable String mainWorkDir,
                                          @NotNull ExecutionMode mode,
                                          @Nullable Map<String, String> envs,
                                          @NotNull final String... args) throws ExecutionException {

    // When needed, -x is passed as an extra interpreter argument before the script.
    final String extraArg = needsXOption(cleanSdk) ? RUBY_X_OPTION : null;
    return RubyScriptRunner.runRubyScript(cleanSdk, project, gemScript, mainWorkDir, mode, extraArg, false, null, envs, args);
  }

  /**
   * True only when the SDK is not JRuby, IronRuby, MacRuby or Rubinius.
   */
  private static boolean needsXOption(Sdk cleanSdk) {
    boolean jruby = JRubySdkType.isJRubySDK(cleanSdk);
    boolean ironruby = RubySdkType.isIronRuby(cleanSdk);
    boolean macruby = RubySdkType.isMacRuby(cleanSdk);
    boolean rubinius = RubySdkType.isRubinius(cleanSdk);
    return !jruby && !ironruby && !macruby && !rubinius;
  }

  /**
   * Without a module bundler runs with no working folder, title prefix or project, and no module
   * roots are refreshed or updated after it.
   */
  private static void runBundler(@Nullable final Module module, @NotNull final Sdk sdk, final @Nullable Runnable runnable, final String... args) {
    final Project project = module != null ? module.getProject() : null;
    try {
      // Open editors are saved first so that bundler reads the files as shown in the IDE.
      FileDocumentManager.getInstance().saveAllDocuments();
      final Ref<LocalHistoryAction> historyAction = new Ref<LocalHistoryAction>();

      String bundlerFolder = null;
      RFile bundlerFile = BundlerUtil.getBundlerFile(module);

      VirtualFile vFile = bundlerFile != null ? bundlerFile.getVirtualFile() : null;
      VirtualFile bundlerDir = vFile != null ? vFile.getParent() : null;

      if (bundlerDir != null) {
        bundlerFolder = VfsUtil.urlToPath(bundlerDir.getUrl());
      }

      final VirtualFile[] contentRoots = module != null ? ModuleRootManager.getInstance(module).getContentRoots() : VirtualFile.EMPTY_ARRAY;

      // The Gemfile's folder is preferred as the working folder; otherwise the first content root
      // is used, and with neither the folder stays null.
      if (bundlerFolder == null && contentRoots.length > 0) {
        bundlerFolder = contentRoots[0].getPath();
      }

      ProcessAdapter processListener = new ProcessAdapter() {
        @Override
        public void startNotified(final ProcessEvent event) {
          // A local history action labelled "bundler" is opened when the process starts and closed
          // on termination, so changes made by bundler are grouped together.
          historyAction.set(LocalHistory.getInstance().startAction("bundler"));
        }

        @Override
        public void processTerminated(ProcessEvent event) {

          // Gem URLs for the SDK are collected before entering the write action.
          final LinkedHashSet<String> urls = GemUtil.buildGemUrlsForSDK(sdk);

          IdeaInternalUtil.runInsideWriteAction(new ActionRunner.InterruptibleRunnable() {
            @Override
            public void run() throws Exception {
              // For a disposed module, nothing in this block runs, including the caller's
              // runnable.
              if (module != null && module.isDisposed()) return;
              for (VirtualFile file : contentRoots) {
                if (file != null) {
                  file.refresh(false, true);
                }
              }

              if (module != null) {
                // Bundler's config is hidden through a modifiable root model, which is then
                // committed.
                ModifiableRootModel moduleModifiableModel = GemModificationUtil.getModuleModifiableModel(module);
                BundlerConfigHider.hideBundlerConfig(moduleModifiableModel);
                GemModificationUtil.commitModuleModifiableModel(moduleModifiableModel);
              }

              GemManager.getInstance().softRefreshRoots(sdk, urls);
              if (runnable != null) {
                runnable.run();
              }
            }
          });

          // Relies on startNotified having already set the action; it is finished even when the
          // module was disposed.
          historyAction.get().finish();
          historyAction.set(null);
        }
      };

      String title = (module != null ? module.getName() + ": " : "") + "bundler";
      Map<String, String> envs = new HashMap<String, String>();
      // Arguments are handed over with an empty extra environment and no further options.
      MergingCommandLineArgumentsProvider argumentsProvider = new MergingCommandLineArgumentsProvider(args, null, null, envs, sdk);
      RubyScriptRunner.runRubyScriptInConsole(processListener, null, null, ConsoleRunner.ProcessLaunchMode.BACKGROUND_TASK_WITH_PROGRESS,
                                              title, argumentsProvider, null, bundlerFolder, sdk, project);
    }
    catch (Exception e) {
      RubyScriptRunner.showErrorMessage(project, "Error running ", e);
    }
  }

  /**
   * On Windows, re-decodes the text in the console charset that Console.encoding() returns through
   * reflection; on other systems, or when anything fails (method missing or null charset), the
   * text is returned unchanged.
   */
  private static String toConsoleEncoding(String string) {
    if (!SystemInfo.isWindows) {
      return string;
    }
    try {
      Method method = Console.class.getDeclaredMethod("encoding");
      method.setAccessible(true);
      String consoleEncoding = (String)method.invoke(null);
      // The bytes come from the platform default charset and are then read back in the console
      // charset.
      return new String(string.getBytes(), consoleEncoding);
    }
    catch (Exception ignored) {
    }
    return string;
  }
}
