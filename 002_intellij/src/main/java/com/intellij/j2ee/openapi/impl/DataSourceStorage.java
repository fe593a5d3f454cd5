/*
 * Holds a list of DataSource objects, either as the application service with no parent or as a
 * project storage chained to it. Lookups and getDataSources scan this storage's own list and then
 * the parent's. Adds route global sources to the parent, and removes and updates try the own list
 * before passing the call on. Each local change raises a modification counter, and a child also
 * raises it on parent events and re-fires them to its own listeners. The data lives in a separate
 * ".ids" file, optionally zipped, which writeState rewrites only when the counter moved since the
 * last save or when the file's existence no longer matches whether the list is empty.
 */
package com.intellij.j2ee.openapi.impl;

import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceListener;
import com.intellij.javaee.dataSource.DataSourceProvider;
import com.intellij.javaee.dataSource.DataSourceProviderFactory;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.RoamingType;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.ReadonlyStatusHandler;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.util.EventDispatcher;
import com.intellij.util.ObjectUtils;
import com.intellij.util.PathUtil;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.xml.XppReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

@State(
        name = "dataSourceStorage",
        roamingType = RoamingType.DISABLED,
        storages = {
                @Storage(id = "default", file = "$OPTIONS$/dataSources.xml")
        }
)
public class DataSourceStorage implements PersistentStateComponent<Element>, Disposable {
    private static final Logger LOG = Logger.getInstance("com.intellij.javaee.module.view.dataSource.DataSourceStorage");

    @NonNls static final String STORAGE_FILE_EXTENSION = "ids";
    // Name of the single zip entry written in compressed mode; loadFromDisk looks for this entry
    // when reading a zipped file.
    @NonNls static final String STORAGE_ENTRY_NAME = "dataSources.xml";

    @NonNls static final String APP_STORAGE_FILE = "dataSources." + STORAGE_FILE_EXTENSION;

    @NonNls static final String COMPONENT_NAME = "dataSourceStorage";
    @NonNls static final String COMPRESSED_ATTR_NAME = "compressed";
    // Attribute naming the provider of a serialized source; readDataSources falls back to a plain
    // "source" attribute when it is absent.
    @NonNls private static final String DATA_SOURCE_SOURCE_NAME = "DataSourceSourceName";

    // Null for the application storage; readDataSources then marks every loaded source global.
    private final DataSourceStorage myParentStorage;

    private final List<DataSource> myDataSources = new ArrayList<DataSource>();
    private final EventDispatcher<DataSourceListener> myDispatcher =
            EventDispatcher.create(DataSourceListener.class);
    private long myModificationCount;
    // Starts at -1 so that the first writeState sees a counter of 0 that differs from it, and
    // writes.
    private long myLastSaveModificationCount = -1;
    // Read from the state element's "compressed" attribute; chooses between a zipped and a plain
    // file in writeToDisk.
    private boolean myCompressed;

    public static DataSourceStorage getStorage() {
        return ServiceManager.getService(DataSourceStorage.class);
    }

    public DataSourceStorage(VirtualFileManager vfm, LibraryTablesRegistrar libraryTablesRegistrar) {
        myParentStorage = null;
    }

    // The listener is registered with this storage as its parent disposable, so disposing this
    // storage unsubscribes it. Because parent events raise this counter, a global change also
    // makes the project storage rewrite its file on the next writeState.
    public DataSourceStorage(DataSourceStorage parentStorage) {
        myParentStorage = parentStorage;
        myParentStorage.addDataSourceListener(new DataSourceListener() {
            @Override
            public void dataSourceAdded(DataSource dataSource) {
                incModificationCount();
                myDispatcher.getMulticaster().dataSourceAdded(dataSource);
            }

            @Override
            public void dataSourceRemoved(DataSource dataSource) {
                incModificationCount();
                myDispatcher.getMulticaster().dataSourceRemoved(dataSource);
            }

            @Override
            public void dataSourceChanged(DataSource dataSource) {
                incModificationCount();
                myDispatcher.getMulticaster().dataSourceChanged(dataSource);
            }
        }, this);
    }

    public DataSourceStorage getParentStorage() {
        return myParentStorage;
    }

    @Nullable
    private static String getStoragePath(@Nullable Project project) {
        String result;
        if (project == null) {
            result = PathManager.getOptionsPath().replace(File.separatorChar, '/') + "/" + APP_STORAGE_FILE;
        } else {
            VirtualFile base = project.getBaseDir();
            if (base == null) {
                return null;
            }
            File ideaFolder = new File(PathUtil.toPresentableUrl(base.getPath()), ".idea");
            if (ideaFolder.exists() && ideaFolder.isDirectory()) {
                result = base.getPath() + "/" + ".idea" + "/" + APP_STORAGE_FILE;
            } else {
                result = base.getPath() + "/" + FileUtil.getNameWithoutExtension(new File(project.getPresentableUrl())) + "." + STORAGE_FILE_EXTENSION;
            }
        }
        return result;
    }

    // The application service saves and loads with a null project, so its file lives in the
    // options directory.
    public Element getState() {
        Element element = new Element(COMPONENT_NAME);
        writeState(null, element);
        return element;
    }

    @Override
    public void loadState(Element state) {
        readState(null, state);
    }

    // The disk file wins; the state element itself is parsed as data source XML only when no disk
    // file could be loaded. The existing list is not cleared, so a name already present keeps its
    // old object.
    void readState(Project project, Element element) {
        if (project != null && project.isDefault()) {
            return;
        }
        myCompressed = Boolean.parseBoolean(element.getAttributeValue(COMPRESSED_ATTR_NAME));
        if (!loadFromDisk(project, getStoragePath(project))) {
            // Loading from the element does not touch the counter, so the decrement makes the
            // saved count differ from it. The next writeState then writes the data out to the disk
            // file.
            myLastSaveModificationCount--;
            loadDataSources(project, new StringReader(JDOMUtil.writeElement(element, "")));
        } else {
            // The loaded data matches the file, so it is marked as saved to avoid an immediate
            // rewrite.
            myLastSaveModificationCount = myModificationCount;
        }
    }

    void writeState(Project project, Element element) {
        if (project != null && project.isDefault()) {
            return;
        }
        if (!myDataSources.isEmpty()) {
            element.setAttribute(COMPRESSED_ATTR_NAME, String.valueOf(myCompressed));
        }

        String storagePath = getStoragePath(project);
        // The existence test covers stale files. Example: an empty list with an existing file
        // gives true==true, so the write deletes the file. A non-empty list with no file gives
        // false==false, so the file is recreated. A failed write leaves the saved count unchanged,
        // so it is tried again next time.
        if (storagePath != null &&
                (
                        myLastSaveModificationCount != myModificationCount ||
                                new File(PathUtil.toPresentableUrl(storagePath)).exists() == myDataSources.isEmpty()
                )
                && writeToDisk(project, storagePath)) {
            myLastSaveModificationCount = myModificationCount;
        }
    }

    @Nullable
    private static DataSource createExtDataSource(Project project, String source, String sourceClass) {
        for (DataSourceProviderFactory factory : Extensions.getExtensions(DataSourceProviderFactory.EP_NAME)) {
            DataSourceProvider dataSourceProvider = factory.getDataSourceProvider(sourceClass);
            if (dataSourceProvider != null) {
                DataSource dataSource = dataSourceProvider.createNewDataInstance(project, source);
                if (dataSource != null) {
                    return dataSource;
                }
            }
        }
        return null;
    }

    public List<DataSource> getDataSources() {
        return getDataSources(new ArrayList<DataSource>());
    }

    // Own sources come first, then the parent's are appended; the caller picks the collection type
    // and so decides whether duplicates collapse.
    public <T extends Collection<DataSource>> T getDataSources(T result) {
        result.addAll(myDataSources);
        if (myParentStorage != null) {
            myParentStorage.getDataSources(result);
        }
        return result;
    }

    public void addDataSource(DataSource dataSource) {
        // A duplicate name, checked without regard to case and including the parent's sources, is
        // only logged; the source is still added.
        if (getDataSourceByName(dataSource.getName()) != null) {
            LOG.error("Element " + dataSource.getName() + " already exists");
        }
        // A global source handed to a child goes to the parent, and its event comes back through
        // the listener installed in the constructor. The root storage keeps global sources itself.
        if (dataSource.isGlobal() && myParentStorage != null) {
            myParentStorage.addDataSource(dataSource);
        } else {
            dataSource.init();
            myDataSources.add(dataSource);
            incModificationCount();
            myDispatcher.getMulticaster().dataSourceAdded(dataSource);
        }
    }

    @Nullable
    public DataSource getDataSourceByName(String name) {
        // Own sources are checked before the parent's, so a same-named local source hides a global
        // one.
        for (DataSource dataSource : getDataSources()) {
            LOG.assertTrue(dataSource.getName() != null);
            if (dataSource.getName().equalsIgnoreCase(name)) {
                return dataSource;
            }
        }
        return null;
    }

    @Nullable
    public DataSource getDataSourceById(String id) {
        for (DataSource dataSource : getDataSources()) {
            LOG.assertTrue(dataSource.getUniqueId() != null);
            if (dataSource.getUniqueId().equals(id)) {
                return dataSource;
            }
        }
        return null;
    }

    // A source found in neither storage is ignored and no event fires.
    public void removeDataSource(DataSource dataSource) {
        if (myDataSources.remove(dataSource)) {
            incModificationCount();
            myDispatcher.getMulticaster().dataSourceRemoved(dataSource);
        } else if (myParentStorage != null) {
            myParentStorage.removeDataSource(dataSource);
        }
    }

    public void addDataSourceListener(DataSourceListener listener) {
        myDispatcher.addListener(listener);
    }

    public void addDataSourceListener(DataSourceListener listener, Disposable parentDisposable) {
        myDispatcher.addListener(listener, parentDisposable);
    }

    public void removeDataSourceListener(DataSourceListener listener) {
        myDispatcher.removeListener(listener);
    }

    public void updateDataSource(DataSource dataSource) {
        // The same routing as removeDataSource: own list first by equals, then the parent, and
        // silence if found nowhere.
        if (myDataSources.contains(dataSource)) {
            incModificationCount();
            myDispatcher.getMulticaster().dataSourceChanged(dataSource);
        } else if (myParentStorage != null) {
            myParentStorage.updateDataSource(dataSource);
        }
    }

    private void incModificationCount() {
        myModificationCount++;
    }

    public long getModificationCount() {
        return myModificationCount;
    }

    public void dispose() {
    }

    private void writeDataSources(@Nullable Project project, XmlSerializer serializer) throws IOException {
        // Only this storage's own list is written, so a project file never holds the parent's
        // global sources.
        for (DataSource dataSource : myDataSources) {
            dataSource.serialize(project, serializer);
        }
    }

    private void readDataSources(Project project, HierarchicalStreamReader xmlReader) {
        while (xmlReader.hasMoreChildren()) {
            xmlReader.moveDown();
            // Each child element is one data source; children with no source attribute are
            // skipped.
            String source = ObjectUtils.chooseNotNull(xmlReader.getAttribute(DATA_SOURCE_SOURCE_NAME), xmlReader.getAttribute("source"));
            if (source != null) {
                DataSource data;
                if (LocalDataSource.SOURCE_NAME.equals(source)) {
                    // The empty LocalDataSource is filled in by deserialize below.
                    data = new LocalDataSource(null, null, null, null, null);
                } else {
                    data = createExtDataSource(project, source, source);
                }
                if (data != null) {
                    data.deserialize(project, xmlReader, false);
                    // A name already loaded, here or in the parent, keeps its first entry. Loaded
                    // sources raise no event and do not change the counter.
                    if (getDataSourceByName(data.getName()) == null) {
                        data.setGlobal(myParentStorage == null);
                        data.init();
                        myDataSources.add(data);
                    }
                }
            }
            // Runs for skipped children too, so the reader is back at the parent level before
            // hasMoreChildren.
            xmlReader.moveUp();
        }
    }

    private boolean writeToDisk(@Nullable Project project, @NotNull String storagePath) {
        File original = new File(PathUtil.toPresentableUrl(storagePath));
        boolean originalExists = original.exists();
        // The read-only check needs a project, so the application file is written without it.
        if (originalExists && project != null) {
            VirtualFile virtualFile = VirtualFileManager.getInstance().findFileByUrl(VfsUtil.pathToUrl(storagePath));
            if (virtualFile != null && ReadonlyStatusHandler.getInstance(project).ensureFilesWritable(virtualFile).hasReadonlyFiles()) {
                return false;
            }
        }
        // An empty list deletes the file and counts as a successful save.
        if (myDataSources.isEmpty()) {
            if (originalExists) {
                original.delete();
            }
            return true;
        }
        // Data goes to a ".tmp" file first, and the original is replaced only after the whole
        // document was written.
        File tmpFile = new File(original.getPath() + ".tmp");
        OutputStream os = null;
        try {
            XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();

            try {
                // Indentation is optional; a serializer without this property still writes valid,
                // unindented XML.
                serializer.setProperty("http://xmlpull.org/v1/doc/properties.html#serializer-indentation", "  ");
            } catch (Exception e) {
                // property not supported
            }
            if (myCompressed) {
                ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(tmpFile));
                zos.putNextEntry(new ZipEntry(STORAGE_ENTRY_NAME));
                serializer.setOutput(new PrintWriter(zos));
                os = zos;
            } else {
                os = new FileOutputStream(tmpFile);
                serializer.setOutput(new PrintWriter(os));
            }
            serializer.startDocument(null, null);
            // The root "component" element is what loadDataSources requires before it reads any
            // children.
            serializer.startTag(null, "component");
            serializer.attribute(null, "name", COMPONENT_NAME);
            writeDataSources(project, serializer);
            serializer.endTag(null, "component");
            serializer.endDocument();
            if (myCompressed) {
                ((ZipOutputStream) os).closeEntry();
            }
        } catch (XmlPullParserException e) {
            LOG.error(e);
            return false;
        } catch (IOException e) {
            LOG.error(e);
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    LOG.error(e);
                    return false;
                }
            }
        }

        // If the original cannot be deleted, the rename is not tried.
        boolean deleteFailed = originalExists && !original.delete();

        String errorMessage = deleteFailed
                ? "Unable to delete file: " + original
                : !tmpFile.renameTo(original)
                ? "Unable to rename file: " + tmpFile + " to: " + original
                : null;


        // A failure is logged, and for projects shown as a balloon in the database tool window.
        // Returning false keeps the data marked unsaved so a later writeState retries.
        if (errorMessage != null) {
            LOG.warn(errorMessage);
            if (project != null) {
                ToolWindowManager.getInstance(project).notifyByBalloon(DbPsiFacade.DATABASE_TOOLWINDOW_ID, MessageType.ERROR,
                        "Data Source Storage Failed:<br>" + errorMessage);
            }
            return false;
        }
        return true;
    }

    private boolean loadFromDisk(Project project, String storagePath) {
        // A null path (project without a base dir), a missing file or a directory all report
        // nothing loaded.
        File file = storagePath == null ? null : new File(PathUtil.toPresentableUrl(storagePath));
        if (file != null && file.exists() && !file.isDirectory()) {
            ZipInputStream zis = null;
            try {
                zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(file)));
                // A zipped file is read through its named entry. A plain XML file yields no zip
                // entries, so control falls through to the plain reader below.
                for (ZipEntry zipEntry; (zipEntry = zis.getNextEntry()) != null; ) {
                    if (Comparing.equal(zipEntry.getName(), STORAGE_ENTRY_NAME)) {
                        loadDataSources(project, new InputStreamReader(zis));
                        return true;
                    }
                }
            } catch (IOException e) {
                LOG.error(e);
            } finally {
                if (zis != null) {
                    try {
                        zis.close();
                    } catch (IOException e) {
                        LOG.error(e);
                    }
                }
            }
            try {
                // Reached after the zip attempt found no entry named dataSources.xml or threw an
                // IOException, which is logged.
                return loadDataSources(project, new FileReader(file));
            } catch (FileNotFoundException e) {
                LOG.error(e);
            }
        }
        return false;
    }

    // Returns true whenever parsing does not throw, even when the root is not "component" and
    // nothing is read, so readState then skips the element fallback.
    private boolean loadDataSources(Project project, Reader reader) {
        HierarchicalStreamReader xmlReader = null;
        try {
            xmlReader = new XppReader(reader);
            if ("component".equals(xmlReader.getNodeName())) {
                readDataSources(project, xmlReader);
            }
            return true;
        } finally {
            if (xmlReader != null) {
                xmlReader.close();
            }
        }
    }
}
