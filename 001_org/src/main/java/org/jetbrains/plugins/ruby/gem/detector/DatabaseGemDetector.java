/*
 * Reads a file named database.yml as YAML and turns the adapter of each top-level entry into a
 * requirement for a driver gem, with no version bound. detect first calls accepts, then parses the
 * file's current text from its view provider and walks the values of the top-level map. Any other
 * shape, an entry without a known adapter, or a parse error adds nothing, so the result may be
 * empty but is never null. The adapter table is filled once in the static block and is only read
 * afterwards.
 */
package org.jetbrains.plugins.ruby.gem.detector;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.psi.PsiFile;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemRequirement;
import org.yaml.snakeyaml.Yaml;

/**
 * The driver gems that the adapters of a Rails config/database.yml need.
 */
public class DatabaseGemDetector implements GemDetector<PsiFile> {
  private static final Logger LOG = Logger.getInstance("#org.jetbrains.plugins.ruby.gem.detector.DatabaseGemDetector");
  @NonNls private static final String DATABASE_YML = "database.yml";
  @NonNls private static final String ADAPTER = "adapter";
  /**
   * Keys are adapter names as written in the YAML, values are gem names; for example "postgresql"
   * gives "pg", while an adapter missing from the table is skipped.
   */
  private static final Map<String, String> GEMS_BY_ADAPTER = new HashMap<String, String>();

  static {
    GEMS_BY_ADAPTER.put("sqlite3", "sqlite3");
    GEMS_BY_ADAPTER.put("mysql", "mysql");
    GEMS_BY_ADAPTER.put("mysql2", "mysql2");
    GEMS_BY_ADAPTER.put("postgresql", "pg");
  }

  @NotNull
  public Set<GemRequirement> detect(@Nullable Sdk sdk, @Nullable PsiFile file) {
    final Set<GemRequirement> result = new HashSet<GemRequirement>();
    // A null file or a file with another name fails accepts, so file is non-null from here on.
    if (!accepts(file)) {
      return result;
    }
    final Object environments;
    try {
      environments = new Yaml().load(file.getViewProvider().getContents().toString());
    }
    catch (RuntimeException e) {
      LOG.debug("Cannot read " + file.getName() + ": " + e.getMessage());
      return result;
    }
    if (environments instanceof Map) {
      for (Object environment : ((Map)environments).values()) {
        final Object adapter = environment instanceof Map ? ((Map)environment).get(ADAPTER) : null;
        // toString lets an adapter value that YAML parsed as a non-string still be looked up.
        final String gem = adapter != null ? GEMS_BY_ADAPTER.get(adapter.toString()) : null;
        if (gem != null) {
          result.add(GemRequirement.asRequirement(GemDependency.any(gem)));
        }
      }
    }
    return result;
  }

  public boolean accepts(@Nullable Object object) {
    return object instanceof PsiFile && DATABASE_YML.equals(((PsiFile)object).getName());
  }
}
