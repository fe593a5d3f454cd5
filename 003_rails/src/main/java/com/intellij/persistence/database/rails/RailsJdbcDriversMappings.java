/*
 * Maps Rails database adapters to JDBC drivers. Three JdbcMapping subclasses, for mysql,
 * postgresql and sqlite/sqlite3, each name a driver class and an artifact name. Each turns one
 * environment's settings map into a JDBC URL and appends a DataSourceInfo through the shared
 * createSource. The static block registers each mapping in two lookup tables, one keyed by adapter
 * name and one by driver class, which the info provider and the updater use.
 */
package com.intellij.persistence.database.rails;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jruby.util.ByteList;

public class RailsJdbcDriversMappings {

  private RailsJdbcDriversMappings() {}

  /**
   * Defines the contract for each database: the adapters it serves, the driver class used both as
   * a lookup key and as the info's driver, and how settings become a source.
   */
  public static abstract class JdbcMapping {
    @NotNull
    public abstract String[] getAdapters();

    @NotNull
    public abstract String getDriverClass();

    @SuppressWarnings({"UnusedDeclaration"})
    abstract void createDataSource(final Module module, final YAMLFile db, final String name, final Map settings, final ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result);

    @SuppressWarnings({"unchecked","UnusedDeclaration"})
    protected void createSource(final Module module, final PsiElement db, final String name, final ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result,
                                final String value,
                                final Object userName,
                                final Object password) {
      // The name "Rails <module>: <environment>" is what the updater uses to find an existing
      // source, so this format ties created sources to later updates. User name and password
      // become strings, or stay null.
      result.add(
        Pair.create(db,DataSourceInfoProvider.getInfo(
        "database.yml",
        "Rails " + module.getName() + ": " + name,
        getDriverClass(),
        value,
        (userName != null) ? userName.toString() : null,
        (password != null) ? password.toString() : null
      ))
      );
    }


    public abstract String getArtifactName();
  }

  /**
   * The argument must be non-null; callers pass "localhost" as a default when no host is set.
   */
  private static String replaceLocalhost(@NotNull Object o) {
    final String host = o.toString();
    // "localhost" is replaced by the loopback address
    return "localhost".equals(host) ? "127.0.0.1":host;
  }

  private static class MySQLJdbcMapping extends JdbcMapping {
    @Override
    @NotNull
    public String[] getAdapters() {
      return new String[]{"mysql"};
    }

    @Override
    @NotNull
    public String getDriverClass() {
      return "com.mysql.jdbc.Driver";
    }

    @Override
    @SuppressWarnings({"UnusedDeclaration"})
    void createDataSource(final Module module, final YAMLFile db, final String name, final Map settings, final ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result) {
      final Object dbName = settings.get(ByteList.create("database"));
      final Object host = settings.get(ByteList.create("host"));
      final Object socket = settings.get(ByteList.create("socket"));
      final Object port = settings.get(ByteList.create("port"));
      final Object username = settings.get(ByteList.create("username"));
      final Object pwd = settings.get(ByteList.create("password"));

      // A source is made when a database is named and either a host is given or no socket is. A
      // socket-only configuration is skipped, and with neither a host nor a socket the host
      // defaults to localhost.
      if (dbName != null && (host != null ||
          socket == null    // if only socket is defined do not pick it up
      )) {
        String url = "jdbc:mysql://" + replaceLocalhost(host != null ? host : "localhost");
        // A missing or empty port is left out, so the URL then has no port part.
        if (port != null && !StringUtil.isEmpty(port.toString())) url += ":" + port;
        url += "/" + dbName;
        createSource(module, db, name, result, url, username, pwd);
      }
    }

    public String getArtifactName() {
      return "MySQL Connector/J";
    }
  }

  private static class PostgreSQLJdbcMapping extends JdbcMapping {
    @Override
    @NotNull
    public String[] getAdapters() {
      return new String[]{"postgresql"};
    }

    @Override
    @NotNull
    public String getDriverClass() {
      return "org.postgresql.Driver";
    }

    @Override
    @SuppressWarnings({"UnusedDeclaration"})
    void createDataSource(final Module module, final YAMLFile db, final String name, final Map settings, final ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result) {
      final Object dbName = settings.get(ByteList.create("database"));
      Object host = settings.get(ByteList.create("host"));
      final Object port = settings.get(ByteList.create("port"));
      final Object username = settings.get(ByteList.create("username"));
      final Object pwd = settings.get(ByteList.create("password"));

      if (dbName != null) {
        String url = "jdbc:postgresql://";
        if (host == null) host = "localhost";
        url += replaceLocalhost(host);
        if (port != null && !StringUtil.isEmpty(port.toString())) url += ":" + port;
        url += "/";
        url += dbName;
        createSource(module, db, name, result, url, username, pwd);
      }
    }

    public String getArtifactName() {
      return "PostgreSQL";
    }
  }

  private static class SQLiteJdbcMapping extends JdbcMapping {
    @Override
    @NotNull
    public String[] getAdapters() {
      return new String[] {"sqlite","sqlite3"};
    }

    @NotNull
    @Override
    public String getDriverClass() {
      return "org.sqlite.JDBC";
    }

    public String getArtifactName() {
      return "Zentus SQLiteJDBC";
    }

    @Override
    @SuppressWarnings({"UnusedDeclaration"})
    public void createDataSource(final Module module, final YAMLFile db, final String name, final Map settings, final ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> result) {
      final Object value = settings.get(ByteList.create("database"));
      if (value == null) return;
      final String path = value.toString();

      final RailsApp app = RailsApp.fromPsiElement(db);
      assert app != null; // since we already resolved rails module
      final VirtualFile rootFile = app.getRailsApplicationRoot();
      // The database value is treated as a path relative to the Rails application root; if no file
      // exists there, no source is produced. For example, "db/development.sqlite3" becomes
      // "jdbc:sqlite:" followed by that file's absolute path, with an empty user name and
      // password.
      final VirtualFile file = rootFile != null ? rootFile.findFileByRelativePath(path) : null;
      if (file != null) {
        final String absolutePath = file.getPath();
        createSource(module, db, name, result, "jdbc:sqlite:" + absolutePath, "", "");
      }
    }
  }

  /**
   * Filled once in the static block and only read afterwards. A later registration with the same
   * key would replace an earlier one.
   */
  private final static Map<String, JdbcMapping> ourAdapterMappings = new HashMap<String, JdbcMapping>();
  private final static Map<String, JdbcMapping> ourClassMappings = new HashMap<String, JdbcMapping>();
  
  static {
    registerMapping(new SQLiteJdbcMapping());
    registerMapping(new MySQLJdbcMapping());
    registerMapping(new PostgreSQLJdbcMapping());
  }

  private static void registerMapping(final JdbcMapping mapping) {
    for(String adapterName:mapping.getAdapters()) {
      ourAdapterMappings.put(adapterName, mapping);
    }

    ourClassMappings.put(mapping.getDriverClass(), mapping);
  }

  @Nullable
  public static JdbcMapping getMappingByAdapter(String key) {
    // The key must be non-null. A leading "jdbc" is stripped, so "jdbcsqlite3" finds the sqlite
    // mapping, while "jdbc-mysql" becomes "-mysql" and finds nothing.
    if (key.startsWith("jdbc")) key = key.substring(4);
    return ourAdapterMappings.get(key);
  }

  @Nullable
  public static JdbcMapping getMappingByDriver(String key) {
    return ourClassMappings.get(key);
  }
}
