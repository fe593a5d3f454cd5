/*
 * Keeps a GemRequirementsHolder in step with the gem requirements detected in a Ruby module's
 * files by watching the module's PSI tree for added and removed elements. start installs the
 * listener and schedules an initial scan, which runs as a background task once the project is
 * initialized and indexing has finished; that scan reads only the bundler file when there is one,
 * otherwise every content root. Later changes are collected as pending files and directories under
 * pendingLock. A MergingUpdateQueue batches them, then drains and rescans them in one background
 * task. While a batch is scanning, scanInProgress turns new scan requests into the rescanRequested
 * flag, so another pass follows when the batch ends.
 */
package org.jetbrains.plugins.ruby.gem.module;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ContentIterator;
import com.intellij.openapi.roots.ModuleFileIndex;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ui.update.MergingUpdateQueue;
import com.intellij.util.ui.update.Update;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RubyVMOptions;
import org.jetbrains.plugins.ruby.gem.GemManager;
import org.jetbrains.plugins.ruby.gem.GemRequirementsResolver;
import org.jetbrains.plugins.ruby.gem.detector.DatabaseGemDetector;
import org.jetbrains.plugins.ruby.gem.detector.GemDetector;
import org.jetbrains.plugins.ruby.gem.detector.RubyGemDetector;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.rails.gems.DirectoryGemsProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.yaml.YAMLFileType;

public class GemRequirementsChangeWatcher {
  private static final Logger LOG = Logger.getInstance("org.jetbrains.plugins.ruby.gem.module.GemRequirementsChangeWatcher");

  /**
   * Maps a file type to the detector that reads requirements from it: Ruby files use
   * RubyGemDetector and YAML files use DatabaseGemDetector. A file of any other type has no
   * detector and is ignored by both the listener and the content scans.
   */
  private static final Map<FileType, GemDetector> detectorsByFileType = new HashMap<FileType, GemDetector>();

  final Module module;
  private final ModuleRootManager moduleRootManager;
  final PsiManager psiManager;
  private final GemRequirementsHolder requirementsHolder;

  private final Object pendingLock = new Object(); // guards pending files and directories
  /**
   * Set when a batch scan starts and cleared in its finally block; while it is set, new scan
   * requests only set rescanRequested.
   */
  private volatile boolean scanInProgress;
  private AtomicBoolean rescanRequested = new AtomicBoolean(false);

  private final Set<PsiFile> pendingFiles = new HashSet<PsiFile>();
  /**
   * A directory is not added when it lies under one already pending, and adding a directory drops
   * the pending files beneath it, because the directory scan covers them.
   */
  private final List<PsiDirectory> pendingDirectories = new ArrayList<PsiDirectory>();
  /**
   * Waits 3000 ms and restarts the timer on each addition, so a burst of changes produces one scan
   * three seconds after the last of them.
   */
  private final MergingUpdateQueue updateQueue = new MergingUpdateQueue("UpdateGemRequirementsQueue", 3000, true, null).setRestartTimerOnAdd(true);

  private final RailsApp railsApp;
  /**
   * When set, only this file and .gemspec files count as sources of requirements; see
   * isRelevantFile.
   */
  private RFile bundlerFile;

  static {
    detectorsByFileType.put(RubyFileType.RUBY, new RubyGemDetector());
    detectorsByFileType.put(YAMLFileType.YML, new DatabaseGemDetector());
  }

  public GemRequirementsChangeWatcher(Module module, ModuleRootManager moduleRootManager, PsiManager psiManager, GemRequirementsHolder requirementsHolder) {
    this.module = module;
    this.moduleRootManager = moduleRootManager;
    this.psiManager = psiManager;
    this.requirementsHolder = requirementsHolder;

    railsApp = RailsApp.fromModule(this.module);
  }

  public static GemRequirementsChangeWatcher getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemRequirementsChangeWatcher.class);
  }

  /**
   * The module is passed as the parent disposable, so the listener goes away with the module;
   * nothing is installed when the VM option disables the gem scanner.
   */
  private void installTreeListener() {
    if (RubyVMOptions.disableGemsScanner()) {
      return;
    }

    PsiManager.getInstance(module.getProject()).addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
      @Override
      public void childAdded(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event, false);
      }

      @Override
      public void childRemoved(@NotNull PsiTreeChangeEvent event) {
        handleTreeChange(event, true);
      }
    }, module);
  }

  /**
   * For a file, or a change inside one, a removal directly from a project directory first drops
   * the file's requirements. The file is then queued if it is still a project item and has a
   * detector. For a directory, an addition queues the whole directory and a removal drops the
   * requirements found under it.
   */
  private void handleTreeChange(PsiTreeChangeEvent event, boolean removal) {
    PsiFile file = getFileFromEvent(event);

    PsiElement parent = event.getParent();

    if (file != null) {
      if (removal) {
        if (parent instanceof PsiDirectory && isProjectItem((PsiFileSystemItem)parent)) {
          requirementsHolder.removeRequirements(file, true, null);
        }
      }
      if (!isProjectItem(file)) return;
      if (getDetector(file) != null) {
        queueFile(file);
      }
      return;
    }

    PsiDirectory directory = getDirectoryFromEvent(event);
    if (directory == null) return;

    // removed parent directory
    if ((removal && isProjectItem((PsiFileSystemItem)parent) || isProjectItem(directory))) {
      if (!removal) {
        queueDirectory(directory);
      } else {
        requirementsHolder.removeRequirementsFromDirectory(directory);
      }
    }
  }

  /**
   * True only when the item belongs to this very module, that module has Ruby support, and the
   * item is not a vendor file of the Rails app; null gives false.
   */
  private boolean isProjectItem(@Nullable PsiFileSystemItem item) {
    if (item == null) return false;
    Module itemModule = ModuleUtil.findModuleForPsiElement(item);
    if (itemModule != module || !RModuleUtil.hasRubySupport(itemModule)) return false;
    return !isVendorItem(item);
  }

  private boolean isVendorItem(PsiFileSystemItem item) {
    if (railsApp == null) return false;

    //noinspection ConstantConditions
    VirtualFile virtualFile = item.getVirtualFile();

    return railsApp.isVendorFile(virtualFile);
  }

  /**
   * When the file is relevant, its requirements are detected with the module's Ruby SDK and
   * replace the holder's entry for the file. A notification step is then posted to the EDT. When
   * it is not relevant, its old requirements are removed; for example, once a bundler file exists,
   * a scanned database.yml loses any entries it had.
   */
  private void rescanFile(@Nullable PsiFile file, final boolean initial) {
    if (module.isDisposed()) return;

    GemDetector detector = getDetector(file);
    if (detector == null) return;
    if (file == null) return;

    VirtualFile vFile = file.getVirtualFile();
    // The relevance check can fail even for a file with a detector, because module membership, the
    // content roots and the bundler file change over time.
    boolean relevant = isRelevantFile(file, detector, vFile);

    if (relevant) {
      Set requirements = detector.detect(RubySdkType.findRubySdkForModule(module), file);

      requirementsHolder.updateRequirements(requirements, file, null, initial);
      // UI-related operations should be executed in EDT
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          if (initial) {
            MissingGemFind.getInstance(module).initNotificationsComponent();
          } else {
            module.getProject().getComponent(MissingGemsCheckComponent.class).showRecheckNotification();
          }
        }
      });

      LOG.debug(vFile.getPath() + ": " + requirements.size());
      return;
    }

    requirementsHolder.removeRequirements(file, true, null);
  }

  /**
   * A file is relevant when all of these hold: it maps to this module (checked in a read action),
   * it lies in the module content, the detector accepts it, and it passes the bundler filter. It
   * must also not lie inside the gem directory of any DirectoryGemsProvider extension.
   */
  private boolean isRelevantFile(PsiFile file, GemDetector<PsiFile> detector, VirtualFile vFile) {
    ModuleFileIndex fileIndex = ModuleRootManager.getInstance(module).getFileIndex();
    boolean inProject = ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
      @Override
      public Boolean compute() {
        return module.equals(ModuleUtil.findModuleForFile(file.getVirtualFile(), module.getProject()));
      }
    });
    if (!inProject || vFile == null || !fileIndex.isInContent(vFile)) return false;
    if (!detector.accepts(file)) return false;

    // With a bundler file present, config/database.yml is rejected here and app.gemspec passes, so
    // requirements come from the bundler file and gemspecs.
    if (bundlerFile != null && file != bundlerFile && !file.getName().endsWith(".gemspec")) return false;

    for (ModuleGemProvider provider : Extensions.getExtensions(ModuleGemProvider.EP_NAME)) {
      if (provider instanceof DirectoryGemsProvider) {
        DirectoryGemsProvider directoryGemsProvider = (DirectoryGemsProvider)provider;
        VirtualFile directory = directoryGemsProvider.getDirectory(module);
        if (directory != null && VfsUtil.isAncestor(directory, vFile, false)) {
          return false;
        }
      }
    }
    return true;
  }

  @Nullable
  public static GemDetector<PsiFile> getDetector(PsiFile file) {
    // Looks up by the PSI file's type; getDetectorByVirtualFile does the same through
    // FileTypeManager, so content scans can skip a file before loading its PSI.
    return file != null ? detectorsByFileType.get(file.getFileType()) : null;
  }

  @Nullable
  private static GemDetector<PsiFile> getDetectorByVirtualFile(VirtualFile file) {
    return file != null ? detectorsByFileType.get(FileTypeManager.getInstance().getFileTypeByFile(file)) : null;
  }

  @Nullable
  private static PsiFile getFileFromEvent(PsiTreeChangeEvent event) {
    // The event carries a file for changes inside it; when a whole file is added or removed, the
    // file is the event's child instead.
    PsiFile file = event.getFile();
    PsiElement child = event.getChild();
    if (file == null && child instanceof PsiFile) {
      return (PsiFile)child;
    }
    return file;
  }

  @Nullable
  private static PsiDirectory getDirectoryFromEvent(PsiTreeChangeEvent event) {
    // The directory is the event's element when that is a directory, else the child when the child
    // is one, else null.
    PsiElement element = event.getElement();
    PsiElement child = event.getChild();
    final boolean isDirectory = element instanceof PsiDirectory;
    if (!isDirectory && child instanceof PsiDirectory) {
      return (PsiDirectory)child;
    }
    return isDirectory ? (PsiDirectory)element : null;
  }

  /**
   * Does nothing for a disposed module or one without Ruby support. The listener is installed
   * before the initial scan, so changes made during that scan are queued rather than lost.
   */
  public void start() {
    if (module.isDisposed() || !RModuleUtil.hasRubySupport(module)) return;

    installTreeListener();

    final Project project = module.getProject();
    Runnable runnable = createStartupTask(project, new Runnable() {
      public void run() {
        // The bundler file is resolved inside the background task, after indexing, not when start
        // is called.
        bundlerFile = BundlerUtil.getBundlerFile(module);
        if (module.isDisposed()) return;
        initialScan();
        requirementsHolder.checkForOutdated();
      }
    });
    StartupManager.getInstance(project).runWhenProjectIsInitialized(runnable);
  }

  /**
   * The returned runnable waits for smart mode, then runs the given work as a non-cancellable
   * background task; the work is skipped if the project was disposed by then.
   */
  private static Runnable createStartupTask(final Project project, final Runnable runnable) {
    return new Runnable() {
      public void run() {
        DumbService.getInstance(project).runWhenSmart(new Runnable() {
          @Override
          public void run() {
            final Task.Backgroundable task = new Task.Backgroundable(project, "Scanning for gem requirements", false) {
              @Override
              public void run(@NotNull ProgressIndicator indicator) {
                if (myProject.isDisposed()) return;
                runnable.run();
              }
            };
            ProgressManager.getInstance().run(task);
          }
        });
      }
    };
  }

  private void initialScan() {
    if (module.isDisposed()) return;

    LOG.info("Initial scan started");
    long start = System.currentTimeMillis();

    // Clears the holder first so that requirements from an earlier scan do not survive a full
    // rescan.
    requirementsHolder.clear();
    if (bundlerFile != null) {
      rescanFile(bundlerFile, true);
    } else {
      VirtualFile[] contentRoots = moduleRootManager.getContentRoots();
      for (VirtualFile root : contentRoots) {
        scanContentRoot(root, true);
      }
    }

    long duration = System.currentTimeMillis() - start;
    LOG.info("Initial scan took: " + duration + " ms");

    resolveRequirements();
  }

  /**
   * Combines the holder's requirements with the module's gems and resolves them with the module
   * SDK. A non-empty result initializes the missing-gem notifications on the EDT; an empty result
   * does nothing.
   */
  private void resolveRequirements() {
    Sdk sdk = RubySdkType.findRubySdkForModule(module);
    HashSet dependencies = new HashSet();
    Collections.addAll(dependencies, requirementsHolder.getRequirements());

    Set gems = GemManager.getAllGems(module);
    Set infos = new GemRequirementsResolver(sdk, gems, Collections.emptyList(), dependencies).resolveDependencies();
    if (infos.isEmpty()) return;

    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        MissingGemFind.getInstance(module).initNotificationsComponent();
      }
    });
  }

  /**
   * Walks the module content under the given directory. Directories, invalid files and files
   * without a detector are skipped, and the walk stops once the module is disposed. Each remaining
   * file gets its PSI in a read action and goes through rescanFile.
   */
  private void scanContentRoot(VirtualFile contentRoot, final boolean initial) {
    if (module.isDisposed()) return;

    if (contentRoot == null) return;
    final ModuleFileIndex fileIndex = moduleRootManager.getFileIndex();

    fileIndex.iterateContentUnderDirectory(contentRoot, new ContentIterator() {
      @Override
      public boolean processFile(final VirtualFile fileOrDir) {
        if (module.isDisposed()) return false;

        if (!fileOrDir.isValid() || fileOrDir.isDirectory()) return true;

        GemDetector<PsiFile> detector = getDetectorByVirtualFile(fileOrDir);
        if (detector == null) return true;

        PsiFile psiFile = ApplicationManager.getApplication().<PsiFile>runReadAction(new Computable<PsiFile>() {
          @Override
          public PsiFile compute() {
            return psiManager.findFile(fileOrDir);
          }
        });
        rescanFile(psiFile, initial);
        return true;
      }
    });

    requirementsHolder.checkForOutdated();
  }

  /**
   * Copies pending files, then pending directories, into one array and clears both sets under the
   * lock. Changes queued after this are kept for the next scan.
   */
  private PsiFileSystemItem[] drainPendingItems() {
    PsiFileSystemItem[] pendingItems;

    synchronized (pendingLock) {
      pendingItems = new PsiFileSystemItem[pendingFiles.size() + pendingDirectories.size()];
      int count = 0;
      for (PsiFile file : pendingFiles) {
        pendingItems[count++] = file;
      }
      for (PsiDirectory directory : pendingDirectories) {
        pendingItems[count++] = directory;
      }
      pendingFiles.clear();
      pendingDirectories.clear();
    }

    return pendingItems;
  }

  /**
   * A file under a pending directory is skipped, since that directory's scan reaches it anyway.
   */
  private void queueFile(PsiFile file) {
    synchronized (pendingLock) {
      if (isUnderPendingDirectory(file)) {
        return;
      }
      pendingFiles.add(file);
      scheduleScan();
    }
  }

  /**
   * Callers hold pendingLock. With strict set to false, an item equal to a pending directory also
   * counts as under it.
   */
  private boolean isUnderPendingDirectory(PsiFileSystemItem item) {
    for (PsiDirectory pendingDirectory : pendingDirectories) {
      if (PsiTreeUtil.isAncestor(pendingDirectory, item, false)) {
        return true;
      }
    }
    return false;
  }

  private void queueDirectory(PsiDirectory directory) {
    synchronized (pendingLock) {
      if (isUnderPendingDirectory(directory)) return;
      if (isVendorItem(directory)) return;

      // drop pending files that lie under this directory
      for (PsiFile file : pendingFiles.toArray(new PsiFile[pendingFiles.size()])) {
        if (PsiTreeUtil.isAncestor(directory, file, false)) {
          pendingFiles.remove(file);
        }
      }

      pendingDirectories.add(directory);
      scheduleScan();
    }
  }

  /**
   * Called with pendingLock held from the queue methods, or from a finished scan's finally block.
   */
  private void scheduleScan() {
    if (!scanInProgress) {
      updateQueue.queue(new GemRequirementScan());
    } else {
      rescanRequested.set(true);
    }
  }

  /**
   * Every instance uses pendingLock as its identity and canEat accepts any update, so queued scans
   * collapse into one. That one scan drains everything pending when it runs.
   */
  private class GemRequirementScan extends Update {
    public GemRequirementScan() {
      super(pendingLock);
    }

    @Override
    public void run() {
      // A scan is already running, so this request becomes a flag that the running scan honours
      // when it ends.
      if (scanInProgress) {
        rescanRequested.set(true);
        return;
      }

      final PsiFileSystemItem[] targets = drainPendingItems();
      // An empty drain means an earlier merged scan already took these items.
      if (targets.length == 0) return;
      scanInProgress = true;
      Runnable action = createStartupTask(module.getProject(), new Runnable() {
        public void run() {
          try {
            LOG.debug("Scanning " + targets.length + " targets");

            for (final PsiFileSystemItem target : targets) {
              boolean valid = ApplicationManager.getApplication().runReadAction(new Computable<Boolean>() {
                @Override
                public Boolean compute() {
                  return target.isValid();
                }
              });
              if (!valid) continue;
              if (target instanceof PsiFile) {
                // A changed Gemfile may mean a bundler file was added or replaced, so it is looked
                // up again before scanning.
                if (BundlerUtil.isBundlerGemfile(target.getVirtualFile())) {
                  bundlerFile = BundlerUtil.getBundlerFile(module);
                }
                // Under a bundler setup, a changed gemspec triggers a rescan of the bundler file
                // instead; for example, editing foo.gemspec rescans the Gemfile.
                PsiFile file = bundlerFile != null && target.getName().endsWith(".gemspec") ? bundlerFile: (PsiFile)target;
                rescanFile(file, false);
                continue;
              }
              if (target instanceof PsiDirectory) {
                PsiDirectory directory = (PsiDirectory)target;
                scanContentRoot(directory.getVirtualFile(), false);
              }
            }

            requirementsHolder.checkForOutdated();
          } finally {
            // Cleared in finally so that an exception during the scan cannot block all later
            // scans.
            scanInProgress = false;
            // compareAndSet consumes the request, so any number of requests made during the scan
            // lead to one follow-up scan of everything queued meanwhile.
            if (rescanRequested.compareAndSet(true, false)) {
              scheduleScan();
            }
          }
        }
      });

      action.run();
    }

    @Override
    public boolean canEat(Update update) {
      // Any queued update may absorb another, so the queue holds at most one pending scan.
      return true;
    }
  }
}
