/*
 * Offers a dialog that lists the JDBC driver artifacts the given data sources need, and downloads
 * them on OK. Each source's first driver variant is mapped to an artifact name, and that name
 * picks matching entries from the bundled jdbc-drivers descriptor to fill the list. On OK, each
 * listed artifact's jars are fetched into a folder under the config path. The files are then
 * recorded as downloaded for the mapped driver class, and every source that maps to that artifact
 * is added to the project.
 */
package com.intellij.persistence.database.rails.ui;

import com.intellij.facet.frameworks.LibrariesDownloadAssistant;
import com.intellij.facet.frameworks.beans.Artifact;
import com.intellij.facet.frameworks.beans.ArtifactItem;
import com.intellij.facet.impl.ui.libraries.LibraryDownloader;
import com.intellij.facet.ui.libraries.LibraryDownloadInfo;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.DataSourceInfoProvider.DataSourceInfo;
import com.intellij.persistence.database.rails.DowloadedDriversHolder;
import com.intellij.persistence.database.rails.RailsDataSourcesUpdater;
import com.intellij.persistence.database.rails.RailsJdbcDriversMappings.JdbcMapping;
import com.intellij.ui.CollectionListModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.components.JBList;
import com.intellij.util.Icons;
import com.intellij.util.NullableFunction;

import java.awt.BorderLayout;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

import static com.intellij.persistence.database.rails.RailsJdbcDriversMappings.getMappingByDriver;
import static com.intellij.util.containers.ContainerUtil.map2Set;
import static org.jetbrains.plugins.ruby.RBundle.message;

public class DbDriversDownloader extends DialogWrapper {
  private final Project myProject;
  private final Collection<DataSourceInfo> mySources;
  private JPanel myPanel;
  private JList myArtifacts;

  public DbDriversDownloader(Project project, Collection<DataSourceInfo> sources) {
    super(project, true);
    myProject = project;
    mySources = sources;
    myPanel = new JPanel(new BorderLayout());
    myPanel.add(new JLabel(message("db.missing.drivers.dialog")), BorderLayout.NORTH);
    initArtifactsList(sources);
    setTitle(message("db.missing.drivers.notification.title"));
    // init() comes last because the dialog base then asks createCenterPanel for myPanel, which
    // must already hold the label and the list.
    init();
  }

  private void initArtifactsList(Collection<DataSourceInfo> sources) {
    final Artifact[] versions =
      LibrariesDownloadAssistant.getVersions("jdbc-drivers", new URL[]{getClass().getResource("/resources/jdbc-drivers.xml")});
    // Only the first driver variant counts, so each source needs at least one, or next() throws;
    // the set keeps one name when several sources share a driver artifact.
    Set<String> artifacts = map2Set(sources, new NullableFunction<DataSourceInfo, String>() {
      public String fun(DataSourceInfo dataSourceInfo) {
        final JdbcMapping mapping = getMappingByDriver(dataSourceInfo.getDriverVariants().iterator().next());
        return mapping != null ? mapping.getArtifactName() : null;
      }
    });
    // Keyed by name, so if the descriptor lists a name twice the later entry wins and the list
    // shows that artifact once.
    Map<String, Artifact> map = new HashMap<String, Artifact>();
    for (Artifact version : versions) {
      String name = version.getName();
      if (artifacts.contains(name)) {
        map.put(name, version);
      }
    }
    // The list order follows the hash map, not the order of the descriptor.
    CollectionListModel model = new CollectionListModel(map.values().toArray());
    myArtifacts = new JBList(model);
    myArtifacts.setCellRenderer(new ColoredListCellRenderer() {
      protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        if (value instanceof Artifact) {
          Artifact artifact = (Artifact)value;
          append(artifact.getName() + " (" + artifact.getVersion() + ")");
          setIcon(Icons.WEB_ICON);
        }
      }
    });
    myPanel.add(myArtifacts, BorderLayout.SOUTH);
  }

  protected JComponent createCenterPanel() {
    return myPanel;
  }

  /**
   * Builds one download entry per jar of the artifact, runs a single download for all of them and
   * hands the files to doOKAction.
   */
  private VirtualFile[] downloadItem(Artifact version) {
    ArtifactItem[] jars = version.getItems();
    final LibraryDownloadInfo[] infos = new LibraryDownloadInfo[jars.length];
    for (int i = 0; i < infos.length; i++) {
      String name = jars[i].getName();
      int idx = name.lastIndexOf('.');
      // Splits at the last dot, so driver.jar gives the name driver and the extension .jar; a name
      // with no dot keeps the whole name and gets .jar as its extension.
      infos[i] = new LibraryDownloadInfo(jars[i].getUrl(), name, idx < 0 ? name : name.substring(0, idx), idx < 0 ? ".jar" : name.substring(idx));
    }
    LibraryDownloader downloader = new LibraryDownloader(infos, myProject, getRootPane(), getDriverDownloadDirectory(),
                                                         version.getName());
    VirtualFile[] files = downloader.download();
    // a partial download counts as no download at all
    return files.length != jars.length ? VirtualFile.EMPTY_ARRAY : files;
  }

  private static String getDriverDownloadDirectory() {
    // Drivers are stored under the IDE config path rather than in the project, and the folder is
    // created on first use.
    final File config = new File(PathManager.getConfigPath() + "/jdbc-drivers");
    if (!config.exists()) {
      config.mkdirs();
    }
    return config.getPath();
  }

  /**
   * Every artifact in the list is downloaded, not only the selected ones. Each source whose first
   * driver maps to that artifact is recorded and added, when the download brought its files.
   */
  protected void doOKAction() {
    CollectionListModel model = (CollectionListModel)myArtifacts.getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Artifact artifact = (Artifact)model.getElementAt(i);
      final VirtualFile[] files = downloadItem(artifact);
      if (files.length == 0) continue;
      for (DataSourceInfo source : mySources) {
        final JdbcMapping mapping = getMappingByDriver(source.getDriverVariants().iterator().next());
        // The mapping was already looked up for this same first variant when the list was built,
        // and it is expected to be present here.
        assert mapping != null;
        // Sources are matched by artifact name, so one download can serve several sources that use
        // the same driver.
        if (mapping.getArtifactName().equals(artifact.getName())) {
          DowloadedDriversHolder.getInstance().setDownloaded(mapping.getDriverClass(), files);
          RailsDataSourcesUpdater.getInstance(myProject).createAndAddDataSource(source);
        }
      }
    }
    // Closes the dialog with the OK code, which callers read through isOK.
    super.doOKAction();
  }
}
