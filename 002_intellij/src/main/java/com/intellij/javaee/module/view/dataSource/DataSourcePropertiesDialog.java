/*
 * Edits a local JDBC data source in a dialog: the constructor fills the Database tab from the
 * given data source, and the Schemas & Tables, Console and Advanced tabs are separate panels built
 * from this dialog or from the data source. All edits go to a working copy (myTempDataSource):
 * Test and Load write the form into it and refresh it, and only OK writes the form into the real
 * data source, after a name check and a driver check. Picking a driver source in the jars combo
 * (another data source's files, a library, chosen files or a downloadable artifact) clears the
 * shared caches and rescans those archives for classes implementing java.sql.Driver, reading class
 * headers with ASM through a class loader built over the chosen files. Scan results and the
 * download list are produced off the UI thread and applied on it with the dialog's modality state;
 * each apply ends by refreshing the driver combo or jar list, the info pane, URL templates and
 * buttons.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.facet.frameworks.LibrariesDownloadAssistant;
import com.intellij.facet.frameworks.beans.Artifact;
import com.intellij.facet.frameworks.beans.ArtifactItem;
import com.intellij.facet.impl.ui.libraries.LibraryDownloader;
import com.intellij.facet.ui.libraries.LibraryDownloadInfo;
import com.intellij.j2ee.openapi.impl.DataSourceManagerImpl;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DataSourceManager;
import com.intellij.javaee.dataSource.SQLUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDialog;
import com.intellij.openapi.fileChooser.FileChooserFactory;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.progress.EmptyProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.MessageType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.Balloon;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbJavaHelper;
import com.intellij.ui.AbstractFieldPanel;
import com.intellij.ui.BrowserHyperlinkListener;
import com.intellij.ui.CollectionComboBoxModel;
import com.intellij.ui.ColoredListCellRenderer;
import com.intellij.ui.ComboBoxFieldPanel;
import com.intellij.ui.ComboboxSpeedSearch;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.PasswordFieldPanel;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ExceptionUtil;
import com.intellij.util.Function;
import com.intellij.util.Icons;
import com.intellij.util.NullableFunction;
import com.intellij.util.PathUtil;
import com.intellij.util.Processor;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import gnu.trove.THashSet;
import gnu.trove.TObjectIntHashMap;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.commons.EmptyVisitor;

public class DataSourcePropertiesDialog extends DialogWrapper {

  private JPanel myPanel;
  private FieldPanel myName;
  private ComboBoxFieldPanel myDriverClassField;
  private ComboBoxFieldPanel myURL;
  private FieldPanel myUserName;
  private PasswordFieldPanel myUserPassword;
  private JButton myTestButton;
  private JButton myLoadContents;
  private JLabel myLoadedTablesLabel;
  private ComboBoxFieldPanel myLevelComboField;
  private JTabbedPane myTabbedPane;
  private ComboBoxFieldPanel myJarsField;
  private JTextPane myInfoLabelTextPane;
  private JLabel myInfoPanelIconLabel;

  /**
   * The data source being edited; it is written only by doOKAction, so Cancel leaves it untouched.
   */
  private final LocalDataSource myDataSource;
  private final Project myProject;
  /**
   * True when the dialog creates a new data source: only then can the level be changed, and OK
   * then rejects a name that already exists.
   */
  private final boolean myOnCreate;
  /**
   * Per file or directory scan result: 1 means a driver class was found under it and -1 means none
   * was found. Trove returns 0 for a missing key, so 0 means not scanned yet. Guarded by
   * myCacheLock.
   */
  final TObjectIntHashMap<VirtualFile> myContainsDriverMap;
  /**
   * Per class name (slash-separated) result of isInheritor, using the same 1 / -1 / 0 encoding as
   * myContainsDriverMap, so each class file is parsed at most once per jar selection.
   */
  final TObjectIntHashMap<String> myImplementsDriverMap;
  /**
   * Single lock for both maps and myClassLoader; it is the myContainsDriverMap instance itself.
   * The scan holds it for its whole run and the jar listener takes it to clear the caches.
   */
  private final Object myCacheLock;
  /**
   * Built lazily from the files of myCurrentSelection and reset to null whenever the selection
   * changes, so classes are always resolved against the current jars.
   */
  ClassLoader myClassLoader;
  
  /**
   * The jar combo item the caches were last built for; the combo listener compares against it by
   * reference to ignore reselecting the same item.
   */
  Object myCurrentSelection;

  /**
   * Working copy that Test, Load and the tabs write into; on OK its run configuration name is
   * copied over and, after a successful load, its tables are moved into myDataSource.
   */
  private final LocalDataSource myTempDataSource;
  /**
   * Set only by a successful Load and reset by any failed refresh, so OK moves tables only from a
   * load that succeeded.
   */
  private boolean contentsWasLoaded;

  /**
   * Vendor descriptions that supply URL templates; updateUrlTemplates does nothing when this is
   * null.
   */
  private final List<DataSourceUiUtil.VendorInfo> myVendors;
  private DataSourceAdvancedPropertiesPanel myAdvancedPanel;
  private DataSourceSchemasAndTablesPanel mySchemasAndTablesPanel;
  private DataSourceConsolePropertiesPanel myConsolePanel;
  /**
   * Indicator of the pending or running driver scan. Scan threads write it and the UI thread reads
   * it, hence volatile; null means no scan is pending, which updateJarInfo needs before it reports
   * that no drivers were found.
   */
  private volatile ProgressIndicator myAsyncProgress;

  public DataSourcePropertiesDialog(final LocalDataSource dataSource, Project project, final boolean onCreate) {
    super(project, true);
    // Must come first: it creates every component that the following lines configure.
    setupUI();
    myContainsDriverMap = new TObjectIntHashMap<VirtualFile>();
    myImplementsDriverMap = new TObjectIntHashMap<String>();
    myCacheLock = myContainsDriverMap;
    myVendors = DataSourceUiUtil.loadVendorsInfo();
    myProject = project;
    myDataSource = dataSource;
    myOnCreate = onCreate;
    // Copy taken before any field is filled, so it starts equal to the stored data source.
    myTempDataSource = dataSource.copy(project, false);
    myName.setLabelText(DatabaseMessages.message("label.text.edit.datasources.datasource.name"));
    myLevelComboField.setLabelText(DatabaseMessages.message("label.text.edit.datasources.datasource.level"));
    myJarsField.setLabelText("JDBC Driver Files:");
    myDriverClassField.setLabelText(DatabaseMessages.message("label.text.edit.datasources.database.driver.class"));
    myURL.setLabelText(DatabaseMessages.message("label.text.edit.datasources.database.url"));
    myUserName.setLabelText(DatabaseMessages.message("label.text.edit.datasources.user.name"));
    myUserPassword.setLabelText(DatabaseMessages.message("label.text.edit.datasources.password"));
    myLoadedTablesLabel.setText(DatabaseMessages.message("label.text.edit.datasources.tables.count.text", myDataSource.getTables().size()));
    myName.setText(dataSource.getName());
    myLevelComboField.getComboBox().addItem(DatabaseMessages.message("text.datasource.level.project"));
    myLevelComboField.getComboBox().addItem(DatabaseMessages.message("text.datasource.level.global"));
    // Index 0 is project level and index 1 global; saveGeneralSettings reads the same indices
    // back.
    myLevelComboField.getComboBox().setSelectedIndex(dataSource.isGlobal() ? 1 : 0);
    myLevelComboField.createComponent();
    myLevelComboField.getComboBox().setEditable(false);
    // The level of an existing data source cannot be changed.
    myLevelComboField.getComboBox().setEnabled(myOnCreate);
    // The driver combo starts with only the stored class; the real list arrives from the driver
    // scan.
    myDriverClassField.getComboBox().setModel(new CollectionComboBoxModel(Arrays.asList(dataSource.getDriverClass()), dataSource.getDriverClass()));
    myURL.getComboBox().addItem(dataSource.getUrl());
    myURL.getComboBox().setSelectedItem(dataSource.getUrl());
    myUserName.setText(dataSource.getUsername());
    myUserPassword.setText(dataSource.getPassword());

    // A placeholder indicator marks a scan as pending, so the info text built in
    // configureJarsField does not yet claim that no drivers were found.
    myAsyncProgress = new EmptyProgressIndicator();

    // Must run before myJarsField.createComponent, because it installs the combo model, renderer
    // and browse action.
    configureJarsField();

    myJarsField.createComponent();
    myJarsField.getComboBox().setEditable(false);
    myDriverClassField.createComponent();
    myDriverClassField.getComboBox().setEditable(false);
    myName.createComponent();
    myURL.createComponent();
    myUserName.createComponent();
    myUserPassword.createComponent();

    myTestButton.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent e) {
        // Test only connects: no tables are loaded.
        testConnection(false, false);
      }
    });
    myLoadContents.addActionListener(new ActionListener() {
      // Load connects and fetches tables with their details, which marks the contents as loaded on
      // success.
      public void actionPerformed(final ActionEvent e) {
        testConnection(true, true);
      }
    });

    mySchemasAndTablesPanel = new DataSourceSchemasAndTablesPanel(this);
    // The Database tab already exists from setupUI, so these tabs come after it.
    myTabbedPane.addTab("Schemas & Tables", mySchemasAndTablesPanel.getComponent());

    myConsolePanel = new DataSourceConsolePropertiesPanel(myProject, myTempDataSource, dataSource, getDisposable());
    myTabbedPane.addTab("Console", myConsolePanel.getComponent());

    myAdvancedPanel = new DataSourceAdvancedPropertiesPanel(this);
    myTabbedPane.addTab("Advanced", myAdvancedPanel.getComponent());

    setChangeListener(myName);
    setChangeListener(myURL);
    // Changing the driver class changes which URL templates apply and whether Test and Load are
    // enabled.
    myDriverClassField.getComboBox().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updateUrlTemplates();
        updateButtons();
      }
    });

    myJarsField.getComboBox().addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Object item = ((JComboBox) e.getSource()).getSelectedItem();
        // Swing fires an action event even when the same item is chosen again; skipping it avoids
        // clearing the caches and rescanning for nothing.
        if (myCurrentSelection==item) {
          return;
        }

        myCurrentSelection = item;
        // The caches and class loader belong to the old selection; clearing them under the scan
        // lock waits for any scan still holding it.
        synchronized (myCacheLock) {
          myClassLoader = null;
          myContainsDriverMap.clear();
          myImplementsDriverMap.clear();
        }
        // Rescans in the foreground with a progress dialog, because the user asked for this
        // change.
        updatePossibleDriverClasses(true);
        updateJarInfo(item);
      }
    });

    setTitle(DatabaseMessages.message("dialog.title.data.source.properties"));
    // Builds the dialog frame around createCenterPanel and createActions.
    init();
    // The first scan of the initial jars is deferred until the driver field is first shown, and
    // then runs in the background.
    new UiNotifyConnector.Once(myDriverClassField, new Activatable() {

      public void showNotify() {
        updatePossibleDriverClasses(false);
      }

      public void hideNotify() {
      }
    });
    updateUrlTemplates();
    updateButtons();
  }

  /**
   * Fills the jar source combo and wires its browse, speed search, rendering and the download link
   * of the info pane. The items list is shared: the sort order, the file processor below and
   * loadDownloadableItems all change it, and each change is followed by an update of the combo
   * model.
   */
  private void configureJarsField() {
    // One text for each kind of item, used both for sorting by name and for speed search, so both
    // agree on what the user sees.
    final Function<Object, String> toString = new Function<Object, String>() {
      @Override
      public String fun(Object o) {
        if (o instanceof VirtualFile[]) {
          // A file array shows as its file names joined by commas, e.g. "a.jar, b.jar".
          StringBuilder sb = new StringBuilder();
          for (VirtualFile virtualFile : (VirtualFile[])o) {
            if (sb.length() > 0) {
              sb.append(", ");
            }
            sb.append(virtualFile.getName());
          }
          return sb.toString();
        }

        if (o instanceof LocalDataSource) {
          return ((LocalDataSource)o).getName();
        }

        if (o instanceof Library) {
          return ((Library)o).getName();
        }

        if (o instanceof Artifact) {
          return getVersionTitle((Artifact)o);
        }
        return String.valueOf(o);
      }
    };
    final ArrayList<Object> items = new ArrayList<Object>();

    // add 'duplicates' filter here
    THashSet<THashSet<String>> addedDataSourceUrls = new THashSet<THashSet<String>>();
    for (DataSource dataSource : DataSourceManager.getInstance(myProject).getDataSources()) {
      // The edited data source is left out here; its own files are added separately at index 1.
      if (dataSource==myDataSource || !(dataSource instanceof LocalDataSource)) {
        continue;
      }
      LocalDataSource localDataSource = (LocalDataSource)dataSource;
      if (localDataSource.getClasspathElements().isEmpty()) {
        continue;
      }
      // Data sources whose classpath URLs no longer resolve to files give an empty array and are
      // skipped.
      VirtualFile[] files = getVirtualFiles(localDataSource);
      if (files.length == 0) {
        continue;
      }

      THashSet<String> urls = new THashSet<String>();
      for (VirtualFile file : files) {
        urls.add(file.getUrl());
      }
      // add returns false when an equal URL set is already present, e.g. a second data source
      // pointing at the same driver jar.
      if (!addedDataSourceUrls.add(urls)) {
        continue;
      }
      items.add(localDataSource);
    }
    final Comparator<Object> comparator = new Comparator<Object>() {
      @Override
      public int compare(Object o1, Object o2) {
        // Orders by kind first (see getPriority), then by displayed name ignoring case.
        int type = Comparing.compare(getPriority(o1), getPriority(o2));
        if (type != 0) {
          return type;
        }
        return toString.fun(o1).compareToIgnoreCase(toString.fun(o2));
      }
    };

    final DbJavaHelper helper = DbJavaHelper.getHelper();
    if (helper != null) {
      // Libraries that the helper reports as having subclasses of java.sql.Driver are offered as
      // driver sources; the helper may be absent, and then no libraries are listed.
      for (Library lib : helper.getLibrariesWithSubClasses(Driver.class.getName())) {
        items.add(lib);
      }
    }
    Collections.sort(items, comparator);
    // The placeholder is inserted after sorting so it always stays at index 0.
    items.add(0, "<Select JDBC Driver Source>");

    final VirtualFile[] dataSourceFiles = getVirtualFiles(myDataSource);
    if (dataSourceFiles.length > 0) {
      // The edited data source's own files go right after the placeholder and become the initial
      // selection below.
      items.add(1, dataSourceFiles);
    }

    // Downloadable drivers are fetched only once the jar field is first shown, off the UI thread.
    new UiNotifyConnector.Once(myJarsField, new Activatable() {
      @Override
      public void showNotify() {
        loadDownloadableItems(items, comparator);
      }

      @Override
      public void hideNotify() {
      }
    });

    myJarsField.getComboBox().setModel(new CollectionComboBoxModel(items, items.get(0)));
    // Adds a new file array to the list if it is not already in it, re-sorts, and selects it. An
    // empty array, as from a cancelled chooser or a failed download, changes nothing and returns
    // false. Selecting it fires the combo listener, which clears the caches and rescans.
    final Processor<VirtualFile[]> addAndSelectFilesProcessor = new Processor<VirtualFile[]>() {
      public boolean process(VirtualFile[] files) {
        if (files.length == 0) {
          return false;
        }
        if (!items.contains(files)) {
          items.add(files);
          Collections.sort(items, comparator);
          ((CollectionComboBoxModel)myJarsField.getComboBox().getModel()).update();
        }
        myJarsField.getComboBox().setSelectedItem(files);
        return true;
      }
    };
    // set browse action
    myJarsField.setBrowseButtonActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // The descriptor allows picking several archives at once, matching the description text.
        FileChooserDescriptor descriptor = new FileChooserDescriptor(false, false, true, true, false, true);
        descriptor.setDescription("Please select one or more JAR files containing JDBC Driver");
        descriptor.setTitle("Choose JDBC Driver Files");
        FileChooserDialog chooser = FileChooserFactory.getInstance().createFileChooser(descriptor, myProject);
        // The chooser opens at the first file of the current selection when there is one.
        VirtualFile[] currentFiles = getVirtualFiles(myJarsField.getComboBox().getSelectedItem());
        addAndSelectFilesProcessor.process(chooser.choose(currentFiles.length > 0 ? currentFiles[0] : null, myProject));
      }
    });
    new ComboboxSpeedSearch(myJarsField.getComboBox()){
      @Override
      protected String getElementText(Object o) {
        return toString.fun(o);
      }
    };
    myJarsField.getComboBox().setRenderer(new ColoredListCellRenderer() {
      @Override
      protected void customizeCellRenderer(JList list, Object value, int index, boolean selected, boolean hasFocus) {
        StringBuilder sb = new StringBuilder();
        // For several files the icon ends up as the last file's icon; the text lists every name.
        if (value instanceof VirtualFile[]) {
          for (VirtualFile virtualFile : (VirtualFile[])value) {
            setIcon(virtualFile.getIcon());
            if (sb.length() > 0) {
              sb.append(", ");
            }
            sb.append(virtualFile.getName());
          }
        } else if (value instanceof LocalDataSource) {
          setIcon(DatabaseIcons.DATASOURCE_ICON);
          // Another data source is shown as "<name> driver" to tell it apart from a library of the
          // same name.
          sb.append(((LocalDataSource)value).getName()).append(" driver");
        } else if (value instanceof Library) {
          Library library = ((Library)value);
          sb.append(library.getName());
          setIcon(Icons.LIBRARY_ICON);
        } else if (value instanceof Artifact) {
          // Artifacts are marked as downloads; their files exist only after the link in the info
          // pane is used.
          sb.append(getVersionTitle((Artifact)value)).append(" (download)");
          setIcon(Icons.WEB_ICON);
        } else {
          sb.append(String.valueOf(value));          
        }
        final String text = sb.toString();
        setToolTipText(text);
        append(text);
      }
    });
    // A fixed prototype of 40 wide characters sets the combo width, so long file lists or URLs do
    // not widen the dialog.
    String prototypeDisplayValue = StringUtil.repeatSymbol('m', 40);
    myJarsField.getComboBox().setPrototypeDisplayValue(prototypeDisplayValue);
    myURL.getComboBox().setPrototypeDisplayValue(prototypeDisplayValue);

    // Prepares the pane for HTML; the listeners it installs are then replaced by the one below.
    Messages.configureMessagePaneUi(myInfoLabelTextPane, "<html></html>");
    for (HyperlinkListener listener : myInfoLabelTextPane.getHyperlinkListeners()) {
      myInfoLabelTextPane.removeHyperlinkListener(listener);
    }
    myInfoLabelTextPane.addHyperlinkListener(new BrowserHyperlinkListener() {
      @Override
      public void hyperlinkUpdate(HyperlinkEvent e) {
        // "http:doDownload" is the link that updateJarInfo writes for artifacts; it starts the
        // download instead of opening a browser. Every other link goes to the browser through the
        // parent listener.
        if ("http:doDownload".equals(e.getDescription())) {
          // Only a click counts; hover events also reach this listener.
          if (HyperlinkEvent.EventType.ACTIVATED == e.getEventType()) {
            // The cast holds because the download link is written only while an Artifact is
            // selected. Downloaded files then become a new file item and are selected.
            addAndSelectFilesProcessor.process(downloadItem((Artifact)myJarsField.getComboBox().getSelectedItem()));
          }
        }
        else {
          super.hyperlinkUpdate(e);
        }
      }
    });

    myInfoPanelIconLabel.setIcon(Messages.getInformationIcon());
    // Starts on the data source's own files when it has any, else on the placeholder.
    myJarsField.getComboBox().setSelectedIndex(dataSourceFiles.length == 0 ? 0 : 1);
    // Set here directly, since the combo listener may not be installed yet and must not treat this
    // first selection as a change.
    myCurrentSelection = myJarsField.getComboBox().getSelectedItem();
    updateJarInfo(myCurrentSelection);
  }

  /**
   * Sort rank of a jar combo item: the placeholder string 0, chosen files 1, data sources 2,
   * libraries 3, downloadable artifacts 5, anything else 4. So downloads always sort last, which
   * lets loadDownloadableItems append them without re-sorting the whole list.
   */
  private static int getPriority(Object o) {
    if (o instanceof String) {
      return 0;
    }
    if (o instanceof VirtualFile[]) {
      return 1;
    }
    if (o instanceof LocalDataSource) {
      return 2;
    }
    if (o instanceof Library) {
      return 3;
    }
    if (o instanceof Artifact) {
      return 5;
    }
    return 4;
  }

  /**
   * Downloads every file of the artifact through LibraryDownloader and returns the local files, or
   * an empty array unless all of them arrived.
   */
  private VirtualFile[] downloadItem(Artifact version) {
    ArtifactItem[] jars = version.getItems();
    LibraryDownloadInfo[] infos = new LibraryDownloadInfo[jars.length];
    for (int i = 0; i < infos.length; i++) {
      String name = jars[i].getName();
      // Each name is split at its last dot into a base and an extension: "driver-1.0.jar" gives
      // "driver-1.0" and ".jar", while a name without a dot keeps the whole name and gets ".jar".
      int idx = name.lastIndexOf('.');
      infos[i] = new LibraryDownloadInfo(jars[i].getUrl(), name,
                                         idx < 0 ? name : name.substring(0, idx), idx < 0 ? ".jar" : name.substring(idx));
    }
    LibraryDownloader downloader = new LibraryDownloader(infos, myProject, myPanel, null, version.getName());
    VirtualFile[] files = downloader.download();
    // A partial download counts as a failure: if 2 of 3 files arrive, the empty array makes the
    // caller change nothing.
    return files.length != jars.length ? VirtualFile.EMPTY_ARRAY : files;
  }

  /**
   * Rebuilds the HTML of the info pane for a jar combo item: the download link and file list for
   * an artifact, help text when the item has no files, or the list of files that will be used.
   */
  final void updateJarInfo(Object item) {
    StringBuilder sb = new StringBuilder();
    if (item instanceof Artifact) {
      Artifact version = (Artifact)item;

      sb.append("<a href=\"http:doDownload\">Click here</a> to download the following files");
      sb.append(":<br>");
      sb.append("<ol>");
      for (ArtifactItem jar : version.getItems()) {
        sb.append("<li>").append(PathUtil.toPresentableUrl(jar.getName())).append("</li>");
      }
      sb.append("</ol>");
    }
    else {
      VirtualFile[] files = getVirtualFiles(item);
      if (files.length == 0) {
        sb.append("<a href=\"http://www.google.com/search?q=JDBC+driver\">JDBC driver</a> is required to connect to the database. " +
                  "Driver usually comes in a form of one or more *.zip or *.jar files that may be accompanied by a native library. " +
                  "You can select a driver from another data source, library, choose local files or download driver files from the internet. " +
                  "Then chose the driver class from the list below and provide connection URL, user name and password.");
      }
      else {
        // After a scan the driver combo always holds the found classes plus one fixed class, so a
        // single item with no scan pending means the scan found nothing in these files.
        boolean noDriversFound = myAsyncProgress == null && myDriverClassField.getComboBox().getItemCount() == 1;
        sb.append("The following files will be used");
        if (noDriversFound) {
          sb.append(" (<span style=\"color:red\">no drivers found</span>)");
        }
        sb.append(":<br>");
        sb.append("<ol>");
        for (VirtualFile file : files) {
          sb.append("<li>").append(PathUtil.toPresentableUrl(file.getUrl())).append("</li>");
        }
        sb.append("</ol>");
      }
    }
    myInfoLabelTextPane.setText(sb.toString());
    // Scrolls back to the top, since the new text can be longer than the pane.
    myInfoLabelTextPane.setCaretPosition(0);
  }

  /**
   * Resolves a jar combo item to local files: the placeholder and artifacts have none, file arrays
   * are returned as they are, data sources give their classpath roots that still resolve to files
   * (in order, without duplicates), and libraries give their class roots.
   */
  @NotNull
  private static VirtualFile[] getVirtualFiles(Object item) {
    if (item instanceof String) {
      return VirtualFile.EMPTY_ARRAY;
    }
    else if (item instanceof VirtualFile[]) {
      return (VirtualFile[])item;
    }
    else if (item instanceof LocalDataSource) {
      LinkedHashSet<VirtualFile> set = new LinkedHashSet<VirtualFile>();
      VirtualFileManager manager = VirtualFileManager.getInstance();
      for (SimpleClasspathElement element : ((LocalDataSource)item).getClasspathElements()) {
        for (String url : element.getClassesRootUrls()) {
          // Classpath URLs that no longer resolve to a file are dropped instead of making the
          // whole item fail.
          ContainerUtil.addIfNotNull(manager.findFileByUrl(url), set);
        }
      }
      return set.toArray(new VirtualFile[set.size()]);
    }
    else if (item instanceof Library) {
      return ((Library)item).getFiles(OrderRootType.CLASSES);
    }
    // artifacts and anything else have no local files yet
    return VirtualFile.EMPTY_ARRAY;
  }

  /**
   * Shows the exception as an error balloon below the tab header of the given tab component;
   * nothing happens while the dialog is not showing.
   */
  public void showErrorNotification(final Exception e, final JComponent source) {
    if (!isShowing()) {
      return;
    }
    int index = myTabbedPane.indexOfComponent(source);
    Rectangle tabBounds = myTabbedPane.getUI().getTabBounds(myTabbedPane, index);

    // Anchors at the bottom center of the tab header: tab bounds x=10, width=80, y=0, height=20
    // give the point (50, 20).
    final Point point = new Point(tabBounds.x + tabBounds.width / 2, tabBounds.y + tabBounds.height);
    // Line breaks become HTML breaks, because the balloon renders its text as HTML.
    String text = ExceptionUtil.getUserStackTrace(e, DataSourceUiUtil.LOG).replace("\n", "<br>\n");
    JBPopupFactory.getInstance().createHtmlTextBalloonBuilder(text, MessageType.ERROR, null)
      .setHideOnClickOutside(true).createBalloon().show(new RelativePoint(myTabbedPane,point), Balloon.Position.below);
  }

  public Project getProject() {
    return myProject;
  }

  public LocalDataSource getTempDataSource() {
    return myTempDataSource;
  }

  public LocalDataSource getDataSource() {
    return myDataSource;
  }

  /**
   * Makes any edit of the field re-check the buttons; the assertion requires that no listener was
   * set on the field before.
   */
  private void setChangeListener(AbstractFieldPanel field) {
    assert field.getChangeListener() == null;
    field.setChangeListener(new Runnable() {
      public void run() {
        updateButtons();
      }
    });
  }

  /**
   * Rebuilds the URL choices for the current driver class: the typed URL first, then the stored
   * URL if it differs, then, sorted, the templates of every vendor whose id occurs in the driver
   * class name ignoring case (a vendor id "foo" matches "com.foo.jdbc.Driver"). Without vendors or
   * a driver class the combo is left as it is.
   */
  final void updateUrlTemplates() {
    if (myVendors == null) return;
    String driverClass = myDriverClassField.getText();
    if (StringUtil.isEmpty(driverClass)) return;
    String currentText = myURL.getText();
    myURL.getComboBox().removeAllItems();
    if (!StringUtil.isEmpty(currentText)) {
      myURL.getComboBox().addItem(currentText);
    }
    if (!StringUtil.isEmpty(myDataSource.getUrl()) && !myDataSource.getUrl().equals(currentText)) {
      myURL.getComboBox().addItem(myDataSource.getUrl());
    }

    ArrayList<String> strings = new ArrayList<String>();
    for (DataSourceUiUtil.VendorInfo vendor : myVendors) {
      if (StringUtil.containsIgnoreCase(driverClass, vendor.id)) {
        strings.addAll(vendor.jdbcUrlTemplates);
      }
    }
    Collections.sort(strings);
    for (String string : strings) {
      myURL.getComboBox().addItem(string);
    }

    // An empty URL picks the first item, which then is the stored URL or the first template; a
    // typed URL stays selected.
    if (StringUtil.isEmpty(currentText) && myURL.getComboBox().getItemCount()>0) {
      myURL.getComboBox().setSelectedItem(myURL.getComboBox().getItemAt(0));
    } else {
      myURL.getComboBox().setSelectedItem(currentText);
    }
  }

  /**
   * Test and Load need both a driver class and a URL; OK needs only a name, and doOKAction checks
   * the rest.
   */
  final void updateButtons() {
    boolean enableTest = StringUtil.isNotEmpty(myDriverClassField.getText()) && StringUtil.isNotEmpty(myURL.getText());
    myTestButton.setEnabled(enableTest);
    myLoadContents.setEnabled(enableTest);
    getOKAction().setEnabled(StringUtil.isNotEmpty(myName.getText()));
  }


  /**
   * Writes the whole form into the working copy and refreshes it, optionally loading tables with
   * details. Only a successful load sets contentsWasLoaded and updates the table count; any
   * failure clears the flag, while a successful test without loading leaves it as it was.
   */
  final void testConnection(final boolean loadTables, final boolean loadTableDetails) {
    saveData(myTempDataSource);
    // Only an empty URL is caught here; the refresh reports other connection problems itself.
    if ("".equals(myTempDataSource.getUrl())) {
      Messages.showErrorDialog(DatabaseMessages.message("message.text.specify.database.url"), DatabaseMessages.message("message.title.connect.to.datasource"));
      myURL.requestFocus();
      return;
    }

    if (DataSourceUiUtil.refreshDatasource(myProject, myTempDataSource, loadTables, loadTableDetails)) {
      if (loadTables) {
        contentsWasLoaded = true;
        myLoadedTablesLabel.setText(DatabaseMessages.message("label.text.edit.datasources.tables.count.text", myTempDataSource.getTables().size()));
      }
    } else {
      contentsWasLoaded = false;
    }
  }

  /**
   * The packageName argument is the dotted path of the file including its name, e.g.
   * "com.foo.MyDriver.class". Stripping ".class" gives "com.foo.MyDriver", which is checked as
   * "com/foo/MyDriver" against the interface java/sql/Driver.
   */
  private boolean isJavaSqlDriverDescendant(final VirtualFile file, String packageName, ClassLoader loader) {
    if (!"class".equals(file.getExtension())) return false;

    String className = packageName.substring(0, packageName.length() - ".class".length());
    return isInheritor(className.replace('.', '/'), Driver.class.getName().replace('.', '/'), true, loader);
  }

  /**
   * Returns the class loader over the selected files, building it on first use after each
   * selection change; callers hold myCacheLock.
   */
  private ClassLoader getClassLoaderAndCheckCaches() {
    if (myClassLoader==null) {
      ArrayList<URL> urlList = new ArrayList<URL>();
      for (VirtualFile virtualFile : getVirtualFiles(myCurrentSelection)) {
        // Each file URL is turned into a local path and then into a file: URL; a path that cannot
        // be made into a URL is skipped.
        File file = new File(PathUtil.toPresentableUrl(virtualFile.getUrl()));
        try {
          urlList.add(file.toURI().toURL());
        } catch (MalformedURLException ignore) {
        }
      }

      // The parent loader is the one of the data source classes, so JDK and platform classes
      // resolve there and only the driver classes come from the chosen files.
      myClassLoader = new URLClassLoader(urlList.toArray(new URL[urlList.size()]), SQLUtil.class.getClassLoader());
    }
    return myClassLoader;
  }

  /**
   * @param className      full name of presumable descendant with slashes as delimiters
   * @param baseClassName  full name of presumable ancestor with slashes as delimiters
   * @param isInterface    if baseClassName denotes an interface
   */
  private boolean isInheritor(final String className, final String baseClassName, final boolean isInterface, final ClassLoader loader) {
    boolean inheritor = false;
    int flag = myImplementsDriverMap.get(className);
    // A cached 1 means yes and -1 means no; 0 means the class has not been checked yet.
    if (flag != 0) {
      inheritor = flag == 1;
    } else {
      try {
        String classResource = className + ".class";
        InputStream inputStream = loader.getResourceAsStream(classResource);
        // A class missing from the loader counts as not an inheritor and is cached as such.
        if (inputStream != null) {
          try {
            final Ref<Boolean> result = new Ref<Boolean>(Boolean.FALSE);
            ClassReader reader = new ClassReader(inputStream);
            reader.accept(new EmptyVisitor() {
              @Override
              public AnnotationVisitor visitAnnotation(final String desc, final boolean visible) {
                return this;
              }
              @Override
              public FieldVisitor visitField(final int access, final String name, final String desc, final String signature, final Object value) {
                // Fields and methods are not needed, so the reader is told not to visit them.
                return null;
              }

              @Override
              public MethodVisitor visitMethod(final int access, final String name, final String desc, final String signature, final String[] exceptions) {
                return null;
              }

              @Override
              public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
                // Ignores a class file whose declared name differs from the requested one.
                if(!name.equals(className)) return;
                final boolean isIntf = (access & Opcodes.ACC_INTERFACE) != 0;
                // When the base is a class, an interface cannot be its subclass.
                if(isIntf && !isInterface) return;
                if(superName != null) {
                  // A direct match on the superclass counts only when both sides are of the same
                  // kind; otherwise the superclass is checked recursively, e.g. a class extending
                  // a superclass that implements Driver.
                  if(isIntf == isInterface && superName.equals(baseClassName) || isInheritor(superName, baseClassName, isInterface, loader)) {
                    result.set(Boolean.TRUE);
                    return;
                  }
                }
                // Implemented interfaces matter only for an interface base; each is matched
                // directly or through its own super-interfaces.
                if(isInterface) {
                  for(String anInterface: interfaces) {
                    if(anInterface.equals(baseClassName) || isInheritor(anInterface, baseClassName, isInterface, loader)) {
                      result.set(Boolean.TRUE);
                      break;
                    }
                  }
                }
              }
            }, ClassReader.SKIP_DEBUG);
            inheritor = result.get();
          } finally {
            inputStream.close();
          }
        }
      }
      catch (Exception e) {
        DataSourceUiUtil.LOG.warn(e);
      }
      // Cached whatever the outcome, including failures, so each class is read at most once until
      // the caches are cleared.
      myImplementsDriverMap.put(className, inheritor ? 1 : -1);
    }
    return inheritor;
  }

  /**
   * Scans the files of the selected jar item for driver classes and fills the driver combo with
   * what it finds. A running scan is cancelled first, and the new one runs either in a modal
   * progress dialog (sync) or as a background task. The class loader and both caches are used
   * under myCacheLock for the whole scan.
   */
  final void updatePossibleDriverClasses(boolean sync) {
    if (myAsyncProgress != null && myAsyncProgress.isRunning()) {
      myAsyncProgress.cancel();
    }
    // Marks a scan as pending right away, before the worker thread starts and replaces this with
    // its real indicator.
    myAsyncProgress = new EmptyProgressIndicator();
    final VirtualFile[] roots = getVirtualFiles(myJarsField.getComboBox().getSelectedItem());
    // Captured on the calling thread so the results are posted in the modality of this dialog.
    final ModalityState state = ModalityState.current();
    final Runnable runnable = new Runnable() {
      public void run() {
        final ProgressIndicator progress = ProgressManager.getInstance().getProgressIndicator();
        // The scan's own indicator, so that only this scan clears the field when it ends.
        myAsyncProgress = progress;
        progress.setIndeterminate(true);
        final Collection<String> classes = new HashSet<String>();
        try {
          synchronized (myCacheLock) {
            final ClassLoader loader = getClassLoaderAndCheckCaches();
            for (VirtualFile root : roots) {
              // A local archive is scanned through its jar root; a local file that is not an
              // archive, such as a folder of classes, gives null and is scanned as it is.
              VirtualFile jarRoot = root.getFileSystem() instanceof LocalFileSystem ? JarFileSystem.getInstance().getJarRootForLocalFile(root) : root;
              addPossibleDriverClasses(jarRoot == null ? root : jarRoot, classes, null, progress, loader);
            }
          }
        } finally {
          // Posted from finally, so a failed or cancelled scan still clears its indicator; only a
          // scan that was not cancelled updates the combo.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              if (myAsyncProgress == progress) {
                myAsyncProgress = null;
              }
              if (!progress.isCanceled()) {
                updateDriverClassesCombo(classes);
              }
            }
          }, state);
        }
      }
    };
    if (sync) {
      ProgressManager.getInstance().runProcessWithProgressSynchronously(runnable,
                                                                        DatabaseMessages.message("progress.scan.for.drivers.title"),
                                                                        true, myProject);
    } else {
      ProgressManager.getInstance().run(new Task.Backgroundable(myProject, DatabaseMessages.message("progress.scan.for.drivers.title"), false) {
          public void run(@NotNull final ProgressIndicator indicator) {
            // The task's own indicator is published before the shared runnable runs, so a later
            // call can cancel this scan.
            myAsyncProgress = indicator;
            runnable.run();
          }

          public boolean shouldStartInBackground() {
            return true;
          }
        }
      );
    }
  }

  /**
   * Puts the found classes into the driver combo together with one fixed class name that is always
   * offered. The typed class is kept if it was found; otherwise the alphabetically first found
   * class is selected, e.g. found {b.Driver, a.Driver} with an empty field selects a.Driver. With
   * nothing found the typed text stays.
   */
  private void updateDriverClassesCombo(final Collection<String> classes) {
    ArrayList<String> list = new ArrayList<String>(classes);
    Collections.sort(list);
    String currentText = myDriverClassField.getText();
    final ArrayList<String> strings = new ArrayList<String>(classes);
    strings.add("sun.jdbc.odbc.JdbcOdbcDriver");
    String current = !classes.isEmpty() && (StringUtil.isEmpty(currentText) || !classes.contains(currentText)) ? list.get(0) : currentText;
    myDriverClassField.getComboBox().setModel(new CollectionComboBoxModel(strings, current));
    // The order matters: the jar info reads the new combo size, and the URL templates and buttons
    // read the new driver class.
    updateJarInfo(myJarsField.getComboBox().getSelectedItem());
    updateUrlTemplates();
    updateButtons();
  }

  /**
   * Walks a jar root or directory depth first, adding the name of each class implementing Driver
   * to fqns and returning whether any was found below root. Each visited node is cached in
   * myContainsDriverMap, so a subtree already known to have no driver is skipped at once on a
   * later scan of the same selection; a subtree with a driver is walked again to collect its
   * names.
   */
  private boolean addPossibleDriverClasses(VirtualFile root, Collection<String> fqns, String packageName, ProgressIndicator progress,
                                           ClassLoader loader) {
    // Throws when the scan is cancelled, ending the walk; updatePossibleDriverClasses then skips
    // the combo update.
    progress.checkCanceled();
    boolean result = false;
    int flag = myContainsDriverMap.get(root);
    if (flag == -1) return false;
    if (root.isDirectory()) {
      progress.setText(DatabaseMessages.message("progress.scan.for.drivers.text", root.getPath()));
      progress.setText2("");
      for (VirtualFile child : root.getChildren()) {
        String name = child.getName();
        // Files are always visited, but directories only when their name can be a Java package
        // name, so e.g. a "META-INF" directory is skipped.
        if (!child.isDirectory() || StringUtil.isJavaIdentifier(name)) {
          // Builds the dotted path as it goes: the root child "com" gives "com", then "com.foo",
          // then "com.foo.MyDriver.class" for a class file.
          result |= addPossibleDriverClasses(child, fqns, (packageName == null ? "" : packageName + ".") + name, progress, loader);
        }
      }
    }
    else {
      progress.setText2(DatabaseMessages.message("progress.scan.for.drivers.text2", root.getPresentableName()));
      if (isJavaSqlDriverDescendant(root, packageName, loader)) {
        String className = packageName.substring(0, packageName.length() - ".class".length());
        if (fqns != null) {
          fqns.add(className);
        }
        result = true;
      }
    }
    // Directories get the combined result of their children, so one driver anywhere below marks
    // every directory on its path with 1.
    myContainsDriverMap.put(root, result ? 1 : -1);
    return result;
  }

  protected JComponent createCenterPanel() {
    return myPanel;
  }

  protected Action[] createActions() {
    return new Action[]{getOKAction(), getCancelAction(), getHelpAction()};
  }

  protected void doHelpAction() {
    HelpManager.getInstance().invokeHelp("reference.tools.datasource.properties");
  }

  /**
   * Writes the form into the working copy and validates it; only after the checks pass is the form
   * written into the real data source and the dialog closed.
   */
  protected void doOKAction() {
    saveData(myTempDataSource);
    // Names must be unique only when creating; an existing data source keeps its own name without
    // conflict.
    if (myOnCreate && DataSourceManager.getInstance(myProject).getDataSourceByName(myTempDataSource.getName()) != null) {
      Messages.showErrorDialog(myProject, DatabaseMessages.message("error.text.datasource.0.exists", myTempDataSource.getName()), DatabaseMessages.message("message.title.invalid.datasource"));
      return;
    }

    String error;
    if (StringUtil.isEmpty(myTempDataSource.getDriverClass())) {
      error = DatabaseMessages.message("error.text.database.driver.not.configured");
    } else {
      error = null;
    }


    if (error != null) {
      int ret = Messages.showYesNoDialog(DatabaseMessages.message("confirmation.text.error.occured.save.datasource", error), DatabaseMessages.message("message.title.invalid.datasource"),
                                         Messages.getErrorIcon());
      // Only Yes saves despite the missing driver class; any other answer keeps the dialog
      // open.
      if (ret != Messages.YES) {
        return;
      }
    }

    // The form is written again, now into the real data source, so the stored values match the
    // working copy.
    saveData(myDataSource);
    final DataSourceManagerImpl dataSourceManager =
      (DataSourceManagerImpl)DataSourceManager.getInstance(myProject);
    // The run configuration name is carried over from the working copy, which the Console tab
    // edits.
    dataSourceManager.setRunConfigurationName(myDataSource, dataSourceManager.getRunConfigurationName(myTempDataSource));

    if (contentsWasLoaded) {
      // Tables are taken from the working copy only after a successful Load; otherwise the stored
      // tables stay.
      myDataSource.moveTablesFrom(myTempDataSource);
    }
    super.doOKAction();
  }

  /**
   * Writes the Database tab fields, then each of the other tabs, into the given data source; used
   * for both the working copy and the real data source.
   */
  public void saveData(LocalDataSource dataSource) {
    saveGeneralSettings(dataSource);
    mySchemasAndTablesPanel.saveData(dataSource);
    myConsolePanel.saveData(dataSource);
    myAdvancedPanel.saveData(dataSource);
  }

  public void saveGeneralSettings(LocalDataSource dataSource) {
    dataSource.setName(myName.getText());
    // Index 1 of the level combo is the global level, as set up in the constructor.
    dataSource.setGlobal(myLevelComboField.getComboBox().getSelectedIndex() == 1);
    dataSource.setDriverClass(myDriverClassField.getText());
    dataSource.setUrl(myURL.getText());
    dataSource.setUsername(myUserName.getText());
    dataSource.setPassword(myUserPassword.getText());
    // The classpath is rebuilt from the selected jar item: the placeholder or an artifact not yet
    // downloaded gives no files and so clears the classpath, while a library or another data
    // source gives its file URLs.
    List<String> urls = ContainerUtil.mapNotNull(getVirtualFiles(myJarsField.getComboBox().getSelectedItem()), new NullableFunction<VirtualFile, String>() {
            @Override
            public String fun(VirtualFile virtualFile) {
              return virtualFile.getUrl();
            }
          });
    List<SimpleClasspathElement> classpathElements = new ArrayList<SimpleClasspathElement>();
    if (!urls.isEmpty()) {
      classpathElements.addAll(SimpleClasspathElementFactory.createElements(ArrayUtil.toStringArray(urls)));
    }
    dataSource.setClasspathElements(classpathElements);
  }

  public JComponent getPreferredFocusedComponent() {
    return myName.getTextField();
  }

  /**
   * Key under which the dialog's size and position are stored between openings.
   */
  protected String getDimensionServiceKey() {
    return "com.intellij.javaee.module.view.dataSource.DataSourcePropertiesDialog";
  }

  /**
   * Fetches the list of downloadable driver artifacts from a bundled resource on a pooled thread
   * and appends it to the jar items on the UI thread. Artifacts sort last by rank, so appending
   * them sorted among themselves keeps the whole list in order.
   */
  private void loadDownloadableItems(final List<Object> items, final Comparator<Object> comparator) {
    final ModalityState state = ModalityState.current();
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        final List<Object> newItems = new ArrayList<Object>();
        final Ref<Exception> exRef = Ref.create(null);
        try {
          Artifact[] versions = LibrariesDownloadAssistant.getVersions("jdbc-drivers",
                                                                       new URL[]{getClass().getResource(
                                                                         "/resources/jdbc-drivers.xml")});
          // All artifacts share one rank, so this orders them by their "name-version" title
          // ignoring case.
          Arrays.sort(versions, comparator);
          newItems.addAll(Arrays.asList(versions));
        } catch (Exception e) {
          exRef.set(e);
        } finally {
          // Nothing is posted when the list is empty and no error occurred.
          if (!newItems.isEmpty() || !exRef.isNull()) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              public void run() {
                items.addAll(newItems);
                CollectionComboBoxModel model = (CollectionComboBoxModel)myJarsField.getComboBox().getModel();
                model.update();
                if (!exRef.isNull()) {
                  // A failure is shown as a balloon below the first tab, which holds the jar
                  // field.
                  showErrorNotification(exRef.get(), (JComponent)myTabbedPane.getComponentAt(0));
                }
              }
            }, state);
          }
        }
      }
    });
  }

  /**
   * Display title of an artifact, e.g. name "foo" with version "1.2" gives "foo-1.2".
   */
  private static String getVersionTitle(Artifact v) {
    return v.getName() + "-" + v.getVersion();
  }

      /**
       * Builds the component tree: a root grid of three rows with the name field and level combo
       * at the top, the tabbed pane in the middle, and the table count label with the Test and
       * Load buttons at the bottom. Every field that other methods use is assigned here.
       */
      private void setupUI() {
                final JPanel rootPanel;
                rootPanel = new JPanel();
                myPanel = rootPanel;
                rootPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
                final JTabbedPane tabbedPane;
                tabbedPane = new JTabbedPane();
                myTabbedPane = tabbedPane;
                tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
                rootPanel.add(tabbedPane, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
                final JPanel databasePanel;
                databasePanel = new JPanel();
                // Database tab rows: 0 jar source, 1 info pane, 2 driver class, 3 URL, 4 user
                // name, 5 password, 6 a spacer that pushes the rows up.
                databasePanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(7, 2, new Insets(5, 5, 5, 5), -1, -1, false, false));
                tabbedPane.addTab("Database", null, databasePanel, null);
                final com.intellij.uiDesigner.core.Spacer spacer;
                spacer = new com.intellij.uiDesigner.core.Spacer();
                databasePanel.add(spacer, new com.intellij.uiDesigner.core.GridConstraints(6, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_VERTICAL, 1, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
                final ComboBoxFieldPanel driverClassField;
                driverClassField = new ComboBoxFieldPanel();
                myDriverClassField = driverClassField;
                databasePanel.add(driverClassField, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final ComboBoxFieldPanel urlField;
                urlField = new ComboBoxFieldPanel();
                myURL = urlField;
                databasePanel.add(urlField, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final PasswordFieldPanel passwordField;
                passwordField = new PasswordFieldPanel();
                myUserPassword = passwordField;
                databasePanel.add(passwordField, new com.intellij.uiDesigner.core.GridConstraints(5, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final FieldPanel userNameField;
                userNameField = new FieldPanel();
                myUserName = userNameField;
                databasePanel.add(userNameField, new com.intellij.uiDesigner.core.GridConstraints(4, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final ComboBoxFieldPanel jarsField;
                jarsField = new ComboBoxFieldPanel();
                myJarsField = jarsField;
                databasePanel.add(jarsField, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final JPanel infoPanel;
                infoPanel = new JPanel();
                infoPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
                databasePanel.add(infoPanel, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                infoPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
                final JBScrollPane infoScrollPane;
                infoScrollPane = new JBScrollPane();
                infoScrollPane.setFocusable(false);
                // The info pane has a preferred size of 360 by 80 and scrolls longer text.
                infoPanel.add(infoScrollPane, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(360, 80), null));
                infoScrollPane.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
                final JTextPane infoTextPane;
                infoTextPane = new JTextPane();
                myInfoLabelTextPane = infoTextPane;
                infoTextPane.setEditable(false);
                infoTextPane.setText("");
                infoTextPane.setMargin(new Insets(0, 0, 0, 0));
                infoTextPane.setFocusable(false);
                infoTextPane.setFocusCycleRoot(false);
                infoScrollPane.setViewportView(infoTextPane);
                final JLabel infoIconLabel;
                infoIconLabel = new JLabel();
                myInfoPanelIconLabel = infoIconLabel;
                infoIconLabel.setText("");
                infoPanel.add(infoIconLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_NORTHWEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final JPanel bottomPanel;
                bottomPanel = new JPanel();
                bottomPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
                rootPanel.add(bottomPanel, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final JLabel loadedTablesLabel;
                loadedTablesLabel = new JLabel();
                myLoadedTablesLabel = loadedTablesLabel;
                loadedTablesLabel.setText("");
                // The table count label gets a preferred width of 250 so the count text has room
                // next to the buttons.
                bottomPanel.add(loadedTablesLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(250, -1), null));
                final JPanel buttonsPanel;
                buttonsPanel = new JPanel();
                buttonsPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 5));
                bottomPanel.add(buttonsPanel, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_EAST, com.intellij.uiDesigner.core.GridConstraints.FILL_VERTICAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final JButton testButton;
                testButton = new JButton();
                myTestButton = testButton;
                // Button texts come from the resource bundle with '&' mnemonic markers, which
                // loadButtonText turns into a mnemonic.
                loadButtonText(testButton, ResourceBundle.getBundle("messages/DatabaseBundle").getString("button.test.connection"));
                buttonsPanel.add(testButton);
                final JButton loadContentsButton;
                loadContentsButton = new JButton();
                myLoadContents = loadContentsButton;
                loadButtonText(loadContentsButton, ResourceBundle.getBundle("messages/DatabaseBundle").getString("button.load.table.details"));
                buttonsPanel.add(loadContentsButton);
                final JPanel namePanel;
                namePanel = new JPanel();
                namePanel.setLayout(new BorderLayout(5, 5));
                rootPanel.add(namePanel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 2, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
                final FieldPanel nameField;
                nameField = new FieldPanel();
                myName = nameField;
                namePanel.add(nameField, BorderLayout.CENTER);
                final ComboBoxFieldPanel levelComboField;
                levelComboField = new ComboBoxFieldPanel();
                myLevelComboField = levelComboField;
                namePanel.add(levelComboField, BorderLayout.EAST);
            }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return myPanel;
    }

    /**
     * @param button           a button
     * @param text             a button text
     */
    private void loadButtonText(final AbstractButton button, final String text) {
        // Strips '&' markers from the text and sets the first marked character as the button's
        // mnemonic. "&Test" gives text "Test" with mnemonic 'T' at index 0; "&&" stands for a
        // literal '&', so "A&&B" gives "A&B" with no mnemonic; a trailing '&' is dropped.
        final StringBuffer textAndMnemonic = new StringBuffer();
        int mnemonic = 0;
        char mnemonicChar = '\0';
        int mnemonicIndex = -1;

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '&') {
                i++;
                if (i == text.length()) {
                    break;
                }
                // Only the first marker counts; later markers are removed but set no mnemonic.
                if (mnemonic == 0 && text.charAt(i) != '&') {
                    mnemonic = 1;
                    mnemonicChar = text.charAt(i);
                    // The index is taken in the stripped text, so markers before it do not shift
                    // the underlined character.
                    mnemonicIndex = textAndMnemonic.length();
                }
            }
            textAndMnemonic.append(text.charAt(i));
        }

        button.setText(textAndMnemonic.toString());
        if (mnemonic != 0) {
            button.setMnemonic(mnemonicChar);
            button.setDisplayedMnemonicIndex(mnemonicIndex);
        }
    }
}
