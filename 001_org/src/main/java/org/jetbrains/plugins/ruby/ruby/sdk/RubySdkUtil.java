/*
 * Static helpers over a Ruby SDK: telling it apart by its SDK type, finding where gem executables
 * go, listing the library folders by running the interpreter, and turning Cygwin drive paths into
 * drive-letter paths. None of them keep state.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RubySdkUtil {
  private static final Logger LOG = Logger.getInstance(RubySdkUtil.class.getName());
  @NonNls private static final String CYGDRIVE = "/cygdrive/";
  /**
   * Run with -e; puts prints each load path entry on its own line, which getSdkRoots reads one
   * line at a time.
   */
  @NonNls private static final String LOAD_PATH_SCRIPT = "puts $LOAD_PATH";

  private RubySdkUtil() {
  }

  public static boolean isRubySDK(@Nullable final Sdk sdk) {
    return sdk != null && sdk.getSdkType() instanceof RubySdkType;
  }

  /**
   * Where the SDK's rubygems puts gem executables: the interpreter's folder.
   */
  @NotNull
  public static String getGemsBinFolderPath(@NotNull final Sdk sdk) {
    final String binPath = RubySdkType.getBinPath(sdk);
    // Empty rather than null when there is no bin path.
    return binPath != null ? binPath : "";
  }

  /**
   * The folders of the interpreter's load path ($LOAD_PATH); none when it cannot be run.
   */
  @NotNull
  public static VirtualFile[] getSdkRoots(@NotNull final Sdk sdk) {
    final List<VirtualFile> roots = new ArrayList<VirtualFile>();
    try {
      final Process process = new GeneralCommandLine(sdk.getHomePath(), "-e", LOAD_PATH_SCRIPT).createProcess();
      final BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      try {
        String line;
        while ((line = reader.readLine()) != null) {
          // Lines are trimmed, and entries that are not existing directories are dropped.
          final VirtualFile root = LocalFileSystem.getInstance().findFileByPath(line.trim());
          if (root != null && root.isDirectory()) {
            roots.add(root);
          }
        }
      }
      finally {
        // The output is read to the end before waitFor, and the reader is closed even when reading
        // fails.
        reader.close();
      }
      process.waitFor();
    }
    catch (ExecutionException e) {
      LOG.warn("Cannot read the load path of " + sdk.getHomePath() + ": " + e.getMessage());
    }
    catch (IOException e) {
      LOG.warn("Cannot read the load path of " + sdk.getHomePath() + ": " + e.getMessage());
    }
    catch (InterruptedException e) {
      // The interrupt flag is set again, and the roots found so far are still returned.
      Thread.currentThread().interrupt();
    }
    return roots.toArray(new VirtualFile[roots.size()]);
  }

  /**
   * A Cygwin path "/cygdrive/c/ruby" as "c:/ruby"; other paths as they are.
   */
  @NotNull
  public static String unCygwinizePath(@Nullable final Sdk sdk, @NotNull final String path) {
    if (path.startsWith(CYGDRIVE) && path.length() > CYGDRIVE.length()) {
      // For "/cygdrive/c/ruby" the character after the prefix is the drive, giving "c" + ":" +
      // "/ruby" = "c:/ruby"; the length check leaves "/cygdrive/" itself alone.
      return path.charAt(CYGDRIVE.length()) + ":" + path.substring(CYGDRIVE.length() + 1);
    }
    return path;
  }
}
