// Stand-in for the IDE host platform: library lookups.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEntry;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryUtil {
  private LibraryUtil() {
  }

  /**
   * The library of the project's modules or the application whose class roots hold the class, or null.
   */
  @Nullable
  public static Library findLibraryByClass(String fqn, @Nullable Project project) {
    final List<Library> libraries = new ArrayList<Library>();
    // Libraries are gathered from every module's library dependencies, module-level ones included;
    // the platform's lookup searches the project's library table instead, then the application's.
    for (Module module : project != null ? ModuleManager.getInstance(project).getModules() : new Module[0]) {
      for (OrderEntry entry : ModuleRootManager.getInstance(module).getOrderEntries()) {
        if (entry instanceof LibraryOrderEntry && ((LibraryOrderEntry)entry).getLibrary() != null) {
          libraries.add(((LibraryOrderEntry)entry).getLibrary());
        }
      }
    }
    libraries.addAll(Arrays.asList(LibraryTablesRegistrar.getInstance().getLibraryTable().getLibraries()));
    final String classFile = fqn.replace('.', '/') + ".class";
    for (Library library : libraries) {
      for (VirtualFile root : library.getFiles(OrderRootType.CLASSES)) {
        final VirtualFile classes = root.isDirectory() ? root : JarFileSystem.getInstance().getJarRootForLocalFile(root);
        if (classes != null && classes.findFileByRelativePath(classFile) != null) {
          return library;
        }
      }
    }
    return null;
  }
}
