/*
 * Per-module service that attaches gems to its module once the project is ready. attach() builds a
 * task that runs at once if the module is loaded and the project initialized, or else is handed to
 * the StartupManager to run after initialization. That task passes the real work to invokeLater,
 * where a module with a bundler file gets a BundlerGemAttacher and any other module gets each
 * registered GemAttacher extension.
 */
package org.jetbrains.plugins.ruby.gem.attacher;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.openapi.startup.StartupManager;

import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;

public class GemAttacherService {

  private final Module attachedModule;

  public GemAttacherService(Module attachedModule) {
    this.attachedModule = attachedModule;
  }

  public static GemAttacherService getInstance(Module module) {
    return ModuleServiceManager.getService(module, GemAttacherService.class);
  }

  public void attach() {
    final Runnable runnable = new Runnable() {
      public void run() {
        // The module may be disposed before a deferred startup task runs, so it is checked here
        // and again inside the later task.
        if (attachedModule.isDisposed()) {
          return;
        }
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            if (attachedModule.isDisposed()) {
              return;
            }
            // A bundler file takes precedence, so the extension attachers run only for modules
            // without one.
            if (BundlerUtil.getBundlerFile(attachedModule) != null) {
              final BundlerGemAttacher attacher = new BundlerGemAttacher();
              attacher.attach(attachedModule);
            } else {
              final GemAttacher[] extensions = Extensions.getExtensions(GemAttacher.EP_NAME);
              for (GemAttacher attacher : extensions) {
                attacher.attach(attachedModule);
              }
            }
          }
        });
      }
    };

    if (attachedModule.isLoaded() && attachedModule.getProject().isInitialized()) {
      runnable.run();
    } else {
      StartupManager.getInstance(attachedModule.getProject()).runWhenProjectIsInitialized(runnable);
    }
  }
}
