/*
 * Manages a project's data sources by passing every list, lookup, add, remove, update and listener
 * call to a project-level DataSourceStorage that is chained to the application-wide storage
 * service. It also keeps a map from local data source unique ids to run configuration names and
 * saves that map as "console-mapping" elements next to the storage state.
 * importAndRefreshDataSources creates any missing sources through a provider and refreshes the
 * metadata of each named source. It then raises all refresh failures together as one exception.
 * loadState must read the storage before it rebuilds the map, because mappings are kept only for
 * sources it can find by id.
 */
package com.intellij.j2ee.openapi.impl;

import com.intellij.j2ee.openapi.ex.DataSourceManagerEx;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceListener;
import com.intellij.javaee.dataSource.DataSourceProvider;
import com.intellij.javaee.dataSource.DataSourcesManagementAction;
import com.intellij.javaee.dataSource.ServerInstance;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ProjectComponent;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.components.StorageScheme;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbUtil;

import gnu.trove.THashSet;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@State(
        name = "DataSourceManagerImpl",
        storages = {
                @Storage(id = "other", file = "$PROJECT_FILE$"),
                @Storage(id = "dir", file = "$PROJECT_CONFIG_DIR$/dataSources.xml", scheme = StorageScheme.DIRECTORY_BASED)
        }
)
public class DataSourceManagerImpl extends DataSourceManagerEx implements PersistentStateComponent<Element>, ProjectComponent {

    private static final Logger LOG = Logger.getInstance("#com.intellij.javaee.module.view.dataSource.DataSourceManagerImpl");

    private final Project myProject;
    private final DataSourceStorage myStorage;
    // Keyed by DataSource unique id; loadState fills it only for LocalDataSource entries, and a
    // null name passed to setRunConfigurationName removes the key.
    private final Map<String, String> myDefaultRunConfigurations = new HashMap<String, String>();

    public DataSourceManagerImpl(Project project) {
        myProject = project;
        // The application storage becomes the parent, so lookups fall through to global sources
        // and parent events reach project listeners. Registering with the project disposer ties
        // the storage's parent subscription to the project's lifetime.
        myStorage = new DataSourceStorage(DataSourceStorage.getStorage());
        Disposer.register(project, myStorage);
    }

    public void projectOpened() {
    }

    public void projectClosed() {
    }

    @NotNull
    public String getComponentName() {
        return "DataSourceManagerImpl";
    }

    public void initComponent() {
    }

    public void disposeComponent() {
    }

    public List<DataSource> getDataSources() {
        return myStorage.getDataSources();
    }

    public void addDataSource(DataSource source) {
        myStorage.addDataSource(source);
    }

    @Nullable
    public DataSource getDataSourceByName(String name) {
        return myStorage.getDataSourceByName(name);
    }

    @Nullable
    public DataSource getDataSourceByID(String uniqueId) {
        return myStorage.getDataSourceById(uniqueId);
    }

    public void removeDataSource(DataSource dataSource) {
        myStorage.removeDataSource(dataSource);
    }

    public void addDataSourceListener(DataSourceListener listener) {
        myStorage.addDataSourceListener(listener);
    }

    public void addDataSourceListener(DataSourceListener listener, Disposable parentDisposable) {
        myStorage.addDataSourceListener(listener, parentDisposable);
    }

    public void removeDataSourceListener(DataSourceListener listener) {
        myStorage.removeDataSourceListener(listener);
    }

    public void updateDataSource(DataSource dataSource) {
        myStorage.updateDataSource(dataSource);
    }

    // A null names array does nothing. Existence is checked with the lowercased name, while
    // getDataSourceByName compares without regard to case.
    public void importAndRefreshDataSources(String[] names, DataSourceProvider provider, ServerInstance instance) throws Exception {
        if (names != null) {
            Set<String> existingDataSources = DbUtil.getExistingDataSourceNames(myProject);
            // The set collapses repeats, so names {"A","A"} that resolve to the same source cause
            // one refresh, not two.
            Collection<DataSource> dataSourcestoRefresh = new THashSet<DataSource>();
            for (String name : names) {
                DataSource datasource;
                if (!existingDataSources.contains(name.toLowerCase())) {
                    datasource = provider.createNewDataInstance(myProject, name);
                    addDataSource(datasource);
                } else {
                    datasource = getDataSourceByName(name);
                }
                dataSourcestoRefresh.add(datasource);
            }
            StringBuffer errorMessages = new StringBuffer();
            // Every collected source is refreshed and updated even after an earlier one fails.
            // Each failure adds one line to the message, and a single exception is thrown only
            // after the loop ends.
            for (DataSource datasource : dataSourcestoRefresh) {
                String info = datasource.refreshMetaData(myProject, instance, true, true);
                updateDataSource(datasource);
                if (info != null) {
                    errorMessages.append(DatabaseMessages.message("message.text.cannot.refresh.datasource.with.error", datasource.getName(), info));
                    errorMessages.append('\n');
                }
            }
            if (errorMessages.length() > 0) {
                throw new Exception(errorMessages.toString());
            }
        }
    }

    public void manageDatasources() {
        DataSourcesManagementAction.manageDatasources(myProject);
    }

    public long getModificationCount() {
        return myStorage.getModificationCount();
    }

    public Element getState() {
        // writeState may also write the separate storage file to disk; the mappings are then
        // appended to the same root element.
        Element root = new Element(getComponentName());
        myStorage.writeState(myProject, root);

        for (DataSource source : getDataSources()) {
            if (source instanceof LocalDataSource) {
                String cfgName = myDefaultRunConfigurations.get(source.getUniqueId());
                // Empty or missing names are not written, so an empty name set through
                // setRunConfigurationName does not survive a save and load.
                if (StringUtil.isNotEmpty(cfgName)) {
                    Element mappingElement = new Element("console-mapping");
                    mappingElement.setAttribute("uuid", source.getUniqueId());
                    mappingElement.setAttribute("cfg", StringUtil.escapeStringCharacters(cfgName));
                    root.addContent(mappingElement);
                }
            }
        }

        return root;
    }

    public void loadState(Element state) {
        myStorage.readState(myProject, state);

        // Clearing first drops mappings from an earlier load that are absent from the new state.
        myDefaultRunConfigurations.clear();
        for (Element element : (List<Element>)state.getChildren("console-mapping")) {
            String uuid = element.getAttributeValue("uuid");
            String cfgName = StringUtil.unescapeStringCharacters(element.getAttributeValue("cfg"));
            // A mapping whose uuid no longer resolves, or resolves to a non-local source, is
            // silently dropped.
            DataSource source = getDataSourceByID(uuid);
            if (source instanceof LocalDataSource) {
                myDefaultRunConfigurations.put(source.getUniqueId(), cfgName);
            }
        }
    }

    // Returns null when no run configuration is mapped for this source.
    public String getRunConfigurationName(LocalDataSource dataSource) {
        String key = dataSource.getUniqueId();
        return myDefaultRunConfigurations.get(key);
    }

    public void setRunConfigurationName(LocalDataSource dataSource, String cfgName) {
        String key = dataSource.getUniqueId();
        if (cfgName == null) {
            myDefaultRunConfigurations.remove(key);
        } else {
            myDefaultRunConfigurations.put(key, cfgName);
        }
    }
}
