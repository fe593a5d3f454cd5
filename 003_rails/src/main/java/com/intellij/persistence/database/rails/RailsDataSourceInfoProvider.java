/*
 * Collects data sources from the database.yml in each module's Rails config root. The file's
 * current document text is parsed into a map of environment names to settings maps. Each
 * environment whose "adapter" value has a registered JdbcMapping is handed to that mapping, which
 * appends (YAML file, DataSourceInfo) pairs to the shared result list.
 */
package com.intellij.persistence.database.rails;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jruby.embed.io.ReaderInputStream;
import org.jruby.util.ByteList;
import org.jvyamlb.YAML;
import org.jvyamlb.exceptions.YAMLException;

public class RailsDataSourceInfoProvider extends DataSourceInfoProvider {
  private static final Logger LOG = Logger.getInstance("#com.intellij.persistence.database.rails.RailsDataSourceInfoProvider");

  public Collection<Pair<PsiElement, DataSourceInfo>> getDataSources(Project project) {
    ArrayList<Pair<PsiElement, DataSourceInfo>> result = new ArrayList<Pair<PsiElement, DataSourceInfo>>();
    for(Module m:ModuleManager.getInstance(project).getModules()) {
      createDataSources(result, m);
    }

    return result;
  }

  /**
   * This public entry point is also used per module by the updater. It adds nothing when the
   * module has no Rails app, no config root or no database.yml there.
   */
  public static void createDataSources(final ArrayList<Pair<PsiElement, DataSourceInfo>> result, final Module m) {
    final RailsApp app = RailsApp.fromModule(m);
    final VirtualFile config = (app != null) ? app.getConfigRoot():null;
    final VirtualFile databaseYml = config == null ? null : config.findChild("database.yml");
    if (databaseYml == null) return;

    createDataSources(m, result, databaseYml);
  }

  @SuppressWarnings("unchecked")
  private static void createDataSources(final Module m, final ArrayList<Pair<PsiElement, DataSourceInfo>> result, final VirtualFile databaseYml) {
    // the file text is parsed with the JRuby YAML loader
    final PsiFile file = PsiManager.getInstance(m.getProject()).findFile(databaseYml);
    // The YAMLFile is needed as the PSI anchor of each produced pair, so a file that does not
    // parse as YAML PSI is skipped.
    if (!(file instanceof YAMLFile)) return;
    // Reading the Document rather than the file on disk means unsaved edits are picked up.
    final Document document = FileDocumentManager.getInstance().getDocument(databaseYml);
    final String text = document.getText();
    final StringReader r = new StringReader(text);
    Map environments = null;
    try {
      final InputStream in = new ReaderInputStream(r);
      try {
        environments = (Map)YAML.load(in);
      } finally {
        in.close();
      }
    } catch (YAMLException e) {
      LOG.warn("Error loading data sources from: " + databaseYml.getPath(), e);
      return;
    } catch (IOException e) {
      // An I/O failure is logged and falls through; environments may then still be null, and the
      // null check below ends processing.
      LOG.error(e);
    }
    if (environments == null) return;
    for(Object key:environments.keySet()) {
      // Only mapping values count as environments; a top-level key with a scalar value is ignored.
      // For example, "development:" with adapter, database and host beneath it becomes one call
      // with the name "development".
      if (environments.get(key) instanceof Map) {
        createDataSource(m, key.toString(), (Map)environments.get(key), result, (YAMLFile)file);
      }
    }
  }

  @SuppressWarnings("unchecked")
  private static void createDataSource(final Module module, final String name, final Map settings, final ArrayList<Pair<PsiElement, DataSourceInfo>> result, final YAMLFile db) {
    // Settings keys are queried as ByteList values, the form used for every settings lookup here
    // and in the mappings.
    final Object adapterName = settings.get(ByteList.create("adapter"));

    // A missing adapter, or one without a mapping, yields no data source. getMappingByAdapter also
    // strips a leading "jdbc", so "jdbcmysql" resolves like "mysql".
    final RailsJdbcDriversMappings.JdbcMapping mapping = (adapterName!=null) ? RailsJdbcDriversMappings.getMappingByAdapter(adapterName.toString()):null;
    if (mapping == null) return;
    mapping.createDataSource(module, db, name, settings, result);
  }

}
