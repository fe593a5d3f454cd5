/*
 * Builds the database tool-window view: a tree of the project's data sources, their database
 * elements and their active JDBC connections, with a toolbar, a popup menu, drag-and-drop and the
 * actions that work on the selection. MyStructure supplies the tree content to an
 * AbstractTreeBuilder. The view listens to the database facade and the JDBC driver manager and
 * queues a tree update whenever either changes. Actions find the view either through the data
 * context, which the tree fills via calcData, or on toolbar places through the first content of
 * the database tool window, and then act on the builder's selected elements.
 */
package com.intellij.persistence.database.view;

import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DefaultTreeExpander;
import com.intellij.ide.TreeExpander;
import com.intellij.ide.dnd.DnDAction;
import com.intellij.ide.dnd.DnDDragStartBean;
import com.intellij.ide.dnd.DnDEvent;
import com.intellij.ide.dnd.DnDManager;
import com.intellij.ide.dnd.DnDNativeTarget;
import com.intellij.ide.dnd.DnDSource;
import com.intellij.ide.dnd.DnDTarget;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.ide.util.treeView.WeighedItem;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.impl.DataSourcesImportDialog;
import com.intellij.javaee.module.view.dataSource.DataSourceUiUtil;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.ActionPlaces;
import com.intellij.openapi.actionSystem.ActionToolbar;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.SimpleToolWindowPanel;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.IconLoader;
import com.intellij.openapi.util.ModificationTrackerListener;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowAnchor;
import com.intellij.openapi.wm.ToolWindowManager;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.persistence.DatabaseDataKeys;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DataSourcesToolWindowFactory;
import com.intellij.persistence.database.DatabaseColumnInfo;
import com.intellij.persistence.database.DatabaseTableKeyInfo;
import com.intellij.persistence.database.DbImplUtil;
import com.intellij.persistence.database.console.JdbcConsole;
import com.intellij.persistence.database.console.JdbcDriverManager;
import com.intellij.persistence.database.psi.DbDataSourceElement;
import com.intellij.persistence.database.psi.DbDataSourceElementImpl;
import com.intellij.persistence.database.psi.DbElement;
import com.intellij.persistence.database.psi.DbProjectElement;
import com.intellij.persistence.database.psi.DbPsiFacade;
import com.intellij.persistence.database.psi.DbPsiManager;
import com.intellij.persistence.database.psi.DbTableElement;
import com.intellij.persistence.run.ConsoleRunConfiguration;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.awt.RelativeRectangle;
import com.intellij.ui.content.Content;
import com.intellij.ui.treeStructure.SimpleElementNode;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.ui.treeStructure.WeightBasedComparator;
import com.intellij.ultimate.UltimateVerifier;
import com.intellij.util.ArrayUtil;
import com.intellij.util.EditSourceOnDoubleClickHandler;
import com.intellij.util.Function;
import com.intellij.util.Icons;
import com.intellij.util.OpenSourceUtil;
import com.intellij.util.ReflectionCache;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.tree.TreeUtil;

import gnu.trove.THashSet;

import java.awt.Color;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tool-window view over the database tree. It is also the data provider that the tree delegates
 * to, so actions can reach it and the selected elements through DATABASE_VIEW_KEY and
 * PSI_ELEMENT_ARRAY.
 */
public class DatabaseView implements Disposable, TypeSafeDataProvider {
  /**
   * Key under which calcData publishes this view; getDatabaseView(AnActionEvent) reads it for
   * every non-toolbar action place.
   */
  public static final DataKey<DatabaseView> DATABASE_VIEW_KEY = DataKey.create("DATABASE_VIEW_KEY");

  private final Project myProject;
  /**
   * Source of the data sources shown and of the modification events that trigger refreshView.
   */
  private DbPsiFacade myDbFacade;
  private final Tree myTree;
  private final AbstractTreeBuilder myBuilder;
  private final SimpleToolWindowPanel myComponent;

  /**
   * Default constructor: the tree content comes from MyStructure, rooted at the project.
   */
  public DatabaseView(Project project) {
    this(project, new MyStructure(project));
  }

  /**
   * Builds the tree and its builder, configures the UI, subscribes to model changes, and finally
   * registers drag-and-drop. The structure argument decides the content, so a different
   * AbstractTreeStructure can be shown with the same toolbar, popup and actions.
   */
  public DatabaseView(Project project, AbstractTreeStructure structure) {
    myProject = project;
    myDbFacade = DbPsiFacade.getInstance(project);

    myComponent = new SimpleToolWindowPanel(true);

    myTree = new MyTree();
    // The builder starts from an empty placeholder root and fills the model from the structure,
    // ordering siblings with the weight-based comparator, which reads ConnectionInfo.getWeight
    // among others.
    myBuilder = new AbstractTreeBuilder(myTree, new DefaultTreeModel(new DefaultMutableTreeNode()), structure, WeightBasedComparator.FULL_INSTANCE);
    // The builder is disposed together with this view through the Disposer tree.
    Disposer.register(this, myBuilder);

    initComponents();

    // Runs after initComponents, so the root node created there by initRootNode already exists
    // when the collapse is applied.
    TreeUtil.collapseAll(myTree, 1);
    // initComponents sets single selection twice, but this call comes later, so the effective mode
    // is discontiguous. Delete and Generate DDL rely on several selected elements being possible.
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);

    // Any change in the database model refreshes the tree. The listener is registered with this
    // view as its parent disposable.
    myDbFacade.addModificationTrackerListener(new ModificationTrackerListener<DbPsiFacade>() {
      public void modificationCountChanged(DbPsiFacade modificationTracker) {
        refreshView();
      }
    }, this);

    // Driver-manager changes also refresh the tree, because MyStructure derives the connection
    // child nodes from the driver manager's active configurations; without this, opened or closed
    // connections would not appear.
    JdbcDriverManager.getDriverManager(project).addModificationTrackerListener(new ModificationTrackerListener<JdbcDriverManager>() {
      public void modificationCountChanged(JdbcDriverManager source) {
        refreshView();
      }
    }, this);

    enableDnD();
  }

  /**
   * Initializes the root node first, then sets the tree's look and behaviour, and builds two
   * separate action groups: one for the right-click popup and one for the toolbar above the scroll
   * pane.
   */
  private void initComponents() {
    myBuilder.initRootNode();

    // Swing's built-in dragging is turned off; dragging is handled instead by the DnDManager
    // source and target registered in enableDnD.
    myTree.setDragEnabled(false);
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    // Rows take the height of a class icon, so the node icons fit in each row.
    myTree.setRowHeight(Icons.CLASS_ICON.getIconHeight());
    myTree.setShowsRootHandles(true);
    UIUtil.setLineStyleAngled(myTree);

    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    myTree.getEmptyText().setText(DatabaseMessages.message("message.text.no.datasources.available"));

    // A double click opens the source of the selected node instead of only toggling it.
    EditSourceOnDoubleClickHandler.install(myTree);

    myTree.setRootVisible(false);

    // The popup uses the popup variant of the action group, which may include the UML group; the
    // toolbar below gets the collapse-all variant.
    PopupHandler.installPopupHandler(myTree, createActionGroup(true), "J2EEAttributesViewPopup", ActionManager.getInstance());

    final ActionToolbar actionToolbar = ActionManager.getInstance().createActionToolbar("ProjectViewToolbar", createActionGroup(false), true);
    // Toolbar actions resolve their data context from the tree, which reaches calcData through
    // MyTree.
    actionToolbar.setTargetComponent(myTree);
    final JComponent component = actionToolbar.getComponent();
    // Adds a one-pixel dark-gray line under the toolbar, kept together with the toolbar's existing
    // border in a compound border.
    component.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray), component.getBorder()));
    myComponent.setContent(ScrollPaneFactory.createScrollPane(myTree));
    myComponent.setToolbar(actionToolbar.getComponent());
  }

  @NotNull
  public AbstractTreeBuilder getTreeBuilder() {
    return myBuilder;
  }

  public Project getProject() {
    return myProject;
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public final void refreshView() {
    // An empty tree is not refreshed while there are no data sources to show. After an update, a sole root child is expanded.
    if (!myTree.isEmpty() || myDbFacade.getDataSources().length > 0) {
      getTreeBuilder().queueUpdate().doWhenDone(new Runnable() {

        public void run() {
          TreeUtil.expandRootChildIfOnlyOne(myTree);
        }
      });
    }
  }

  /**
   * Returns the first element in the iteration order of the builder's selected-element set, or
   * null when nothing is selected. With several rows selected, which one comes back depends on
   * that set.
   */
  @Nullable
  public Object getSelectedElement() {
    final Set<Object> set = getTreeBuilder().getSelectedElements();
    if (set.isEmpty()) return null;
    return set.iterator().next();
  }

  /**
   * Looks for a selected element of the given class. With strict, only the selected element itself
   * is tested and a mismatch returns null at once. Otherwise the loop climbs through the
   * structure's parents until it reaches a match or null. Example: with a column selected under a
   * data source, a non-strict search for DbDataSourceElementImpl climbs column → table → … → data
   * source and returns the data source.
   */
  @Nullable
  public <T> T getSelectedElementOfType(final Class<T> elementClass, final boolean strict) {
    for (Object o: getTreeBuilder().getSelectedElements()) {
      while (o != null) {
        if (ReflectionCache.isInstance(o, elementClass)) {
          return (T)o;
        }
        // In strict mode the first selected element that does not match ends the search, even if a
        // later selected element would match.
        if (strict) return null;
        o = getTreeBuilder().getTreeStructure().getParentElement(o);
      }
    }
    return null;
  }

  /**
   * Registers the tree as both drop target and drag source. This is skipped in a headless
   * environment, where there is no DnD manager UI.
   */
  protected void enableDnD() {
    if (!ApplicationManager.getApplication().isHeadlessEnvironment()) {
      DnDManager.getInstance().registerTarget(new MyDnDTarget(), myTree);
      DnDManager.getInstance().registerSource(new MyDnDSource(), myTree);
    }
  }

  /**
   * Builds a fresh group from the registered popup or toolbar group. That registered group must be
   * a DefaultActionGroup, or the cast fails. Its children are copied, so extra items can be
   * appended without changing the shared registered group.
   */
  @NotNull
  protected ActionGroup createActionGroup(boolean isPopup) {
    DefaultActionGroup actionGroup = new DefaultActionGroup();

    AnAction group = ActionManager.getInstance().getAction(isPopup ? "DatabaseViewPopupMenu" : "DatabaseViewToolbar");
    actionGroup.addAll(((DefaultActionGroup)group).getChildActionsOrStubs());

    if (isPopup) {
      // The UML group is optional; when it is not registered, the popup simply has no separator
      // and no UML entries.
      AnAction umlActionGroup = ActionManager.getInstance().getAction("UML.Group.Simple");
      if (umlActionGroup != null) {
        actionGroup.addSeparator();
        actionGroup.add(umlActionGroup);
      }
    }
    else {
      actionGroup.addSeparator();
      // Only the toolbar gets a collapse-all button, driven by a default expander over this tree.
      final TreeExpander expander = new DefaultTreeExpander(myTree);
      final CommonActionsManager actionsManager = CommonActionsManager.getInstance();
      actionGroup.add(actionsManager.createCollapseAllAction(expander, myTree));
    }

    return actionGroup;
  }

  /**
   * The builder and both modification listeners are registered with this view as their parent
   * disposable, so nothing more is released here.
   */
  public void dispose() {
  }

  /**
   * Concatenates DDL for every selected DbElement and puts the text on the clipboard. Other kinds
   * of selected objects are skipped. The same visited set goes to each generateDDL call. The
   * result is copied even when it is empty.
   */
  private static void doGenerateDDL(Object[] selectedElements) {
    THashSet<DbElement> visited = new THashSet<DbElement>();
    StringBuilder sb = new StringBuilder();
    boolean newLine = false;
    for (Object selectedElement : selectedElements) {
      if (selectedElement instanceof DbElement) {
        // A newline separates one element's DDL from the next only when the previous element
        // actually added text. Example: the first table grows the buffer from 0 to 120 characters,
        // so newLine becomes true and a newline is written before the second element; an element
        // that adds nothing leaves newLine false, and no blank line follows it.
        if (newLine) {
          sb.append("\n");
        }
        int length = sb.length();
        // The buffer length is compared before and after the call to learn whether this element
        // produced any DDL.
        newLine = DbImplUtil.generateDDL((DbElement) selectedElement, sb, visited).length() > length;
      }
    }
    CopyPasteManager.getInstance().setContents(new StringSelection(sb.toString()));
  }

  public void selectElement(final DbElement element) {
    getTreeBuilder().select(element);    
  }


  /**
   * Answers data requests for the tree. The view itself, the help id and the selected DbElements
   * are answered directly. Any other key goes to the user object of the node at the selection path
   * when that object is itself a TypeSafeDataProvider. PSI_ELEMENT_ARRAY and the delegated keys
   * get a value only once the builder UI is ready.
   */
  public void calcData(final DataKey key, DataSink sink) {
    if (DATABASE_VIEW_KEY.equals(key)) {
      sink.put(DATABASE_VIEW_KEY, this);
    }
    else if (PlatformDataKeys.HELP_ID.equals(key)) {
      sink.put(PlatformDataKeys.HELP_ID, "reference.tools.datasource");
    }
    else if (LangDataKeys.PSI_ELEMENT_ARRAY.equals(key)) {
      final AbstractTreeBuilder builder = getTreeBuilder();
      if (builder.getUi().isReady()) {
        Set<Object> elements = builder.getSelectedElements();
        // Keeps only DbElement selections. Connection nodes and other objects are left out, so the
        // array can be empty even when something is selected.
        Set<DbElement> dbElements = new HashSet<DbElement>();
        for (Object element : elements) {
          if (element instanceof DbElement) {
            dbElements.add((DbElement)element);
          }
        }
        sink.put(LangDataKeys.PSI_ELEMENT_ARRAY, dbElements.toArray(new DbElement[dbElements.size()]));
      }
    }
    else if (myBuilder.getUi().isReady()) {
      // getSelectionPath gives a single path even when several rows are selected, so delegated
      // keys are answered for that one node only.
      TreePath path = myTree.getSelectionPath();
      final Object lastNode = path == null ? null : path.getLastPathComponent();
      final Object userObject = lastNode instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode)lastNode).getUserObject() : null;
      if (userObject instanceof TypeSafeDataProvider) {
        ((TypeSafeDataProvider)userObject).calcData(key, sink);
      }
    }
  }

  /**
   * Finds the drop handler for the row under the point. It is stored in the element's user data
   * under DND_TARGET_KEY, so a database element accepts drops only if something put a target
   * there. Points off any row give row -1, for which the tree returns no path, and the result is
   * null.
   */
  @Nullable
  private DnDTarget findDndTargetAt(Point point) {
    final int row = myTree.getRowForLocation(point.x, point.y);
    final TreePath path = myTree.getPathForRow(row);
    if (path != null) {
      Object o = path.getLastPathComponent();
      if (o instanceof DefaultMutableTreeNode) {
        o = ((DefaultMutableTreeNode)o).getUserObject();
        if (o instanceof DatabaseNode) {
          DbElement element = ((DatabaseNode)o).getElement();
          return element.getUserData(DatabaseDataKeys.DND_TARGET_KEY);
        }
      }
    }
    return null;
  }

  /**
   * Selects an element in the database tool window of the element's project, creating the window
   * if needed. With requestFocus, the window is activated first and the selection runs once
   * activation finishes; otherwise the selection runs immediately. If the window has no content
   * yet, nothing is selected.
   */
  public static void select(final DbElement element, final boolean requestFocus) {
    final ToolWindow window = getDatabaseToolWindow(element.getProject());
    if (window == null) return;
    final Runnable runnable = new Runnable() {
      public void run() {
        DatabaseView view = getDatabaseView(window);
        if (view == null) return;
        view.selectElement(element);
      }
    };
    if (requestFocus) {
      window.activate(runnable);
    } else {
      runnable.run();
    }
  }

  @Nullable
  private static ToolWindow getDatabaseToolWindow(Project project) {
    if (project == null) return null;
    ToolWindow window = ToolWindowManager.getInstance(project).getToolWindow(DbPsiFacade.DATABASE_TOOLWINDOW_ID);
    if (window == null) {
      DataSourcesToolWindowFactory factory = new DataSourcesToolWindowFactory(UltimateVerifier.getInstance());
      window = ToolWindowManager.getInstance(project).registerToolWindow(
        DbPsiFacade.DATABASE_TOOLWINDOW_ID, true, ToolWindowAnchor.RIGHT, project, factory instanceof DumbAware);
      factory.createToolWindowContent(project, window);
    }
    return window;
  }

  @Nullable
  private static DatabaseView getDatabaseView(ToolWindow window) {
    final Content content = window == null ? null : window.getContentManager().getContent(0);
    return content == null ? null : (DatabaseView)content.getDisposer();
  }

  @Nullable
  private static DatabaseView getDatabaseView(AnActionEvent e) {
    if (ActionPlaces.isToolbarPlace(e.getPlace())) {
      return getDatabaseView(getDatabaseToolWindow(PlatformDataKeys.PROJECT.getData(e.getDataContext())));
    }
    return DATABASE_VIEW_KEY.getData(e.getDataContext());
  }

  /**
   * Offers a popup with one creation action for each database manager. Choosing one adds a new
   * data source, refreshes the tree and selects the new node; a null result from the manager, for
   * example when creation is abandoned, changes nothing.
   */
  static class AddAction extends AnAction implements DumbAware {
    public AddAction() {
      super(DatabaseMessages.message("action.name.add.data.source"), DatabaseMessages.message("action.description.add.data.source"),
            Icons.ADD_ICON);
    }

    public void update(AnActionEvent e) {
      super.update(e);
      e.getPresentation().setEnabled(getDatabaseView(e) != null);
    }

    public void actionPerformed(AnActionEvent e) {
      final DatabaseView view = getDatabaseView(e);
      if (view == null) return;

      DefaultActionGroup actions = new DefaultActionGroup();
      for (final DbPsiManager manager: view.myDbFacade.getDbManagers()) {
        actions.add(new AnAction() {
          public void actionPerformed(AnActionEvent e) {
            // A null template means a brand-new data source; CopyAction passes an existing element
            // here instead.
            DbDataSourceElement newDataSource = manager.addDataSource(null);
            if (newDataSource != null) {
              view.refreshView();
              view.selectElement(newDataSource);
            }
          }

          public void update(AnActionEvent e) {
            // Each manager sets the text and icon of its own creation entry.
            manager.tuneCreateDataSourceAction(e.getPresentation());
          }
        });
      }
      ListPopup popup = JBPopupFactory.getInstance().createActionGroupPopup(null, actions, e.getDataContext(), JBPopupFactory.ActionSelectionAid.NUMBERING, false);
      InputEvent event = e.getInputEvent();
      // Invoked from the keyboard, the popup is placed from the data context; otherwise it opens
      // under the component that received the mouse event.
      if (event instanceof KeyEvent) {
        popup.showInBestPositionFor(e.getDataContext());
      } else {
        popup.showUnderneathOf(event.getComponent());
      }
    }
  }

  /**
   * Discovers data sources that can be imported from every registered info provider across all
   * open projects, not only this view's project, and lets the user choose among them in the import
   * dialog.
   */
  static class ImportAction extends AnAction implements DumbAware {
    public ImportAction() {
      super(DatabaseMessages.message("action.title.import.datasources"), DatabaseMessages.message("action.title.import.datasources"), DatabaseIcons.IMPORT_DATASOURCES);
    }

    public void update(final AnActionEvent e) {
      super.update(e);
      final DatabaseView view = getDatabaseView(e);
      e.getPresentation().setEnabled(view != null);
    }

    public void actionPerformed(final AnActionEvent e) {
      final DatabaseView view = getDatabaseView(e);
      if (view == null) return;

      doImportAction(view);
    }

    private void doImportAction(final DatabaseView view) {
      final List<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> variants = new ArrayList<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>>();
      final DataSourceInfoProvider[] infoProviders = Extensions.getExtensions(DataSourceInfoProvider.EP_NAME);

      // Discovery runs synchronously under a modal progress with an indeterminate indicator, and
      // the false argument makes it impossible to cancel. The variants list is filled inside the
      // runnable and read after it returns.
      ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
        public void run() {
          final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
          indicator.setIndeterminate(true);
          indicator.setText(DatabaseMessages.message("message.discovering.datasources.to.import"));
          for (DataSourceInfoProvider infoProvider: infoProviders) {
            for (Project project : ProjectManager.getInstance().getOpenProjects()) {
              variants.addAll(infoProvider.getDataSources(project));
            }
          }
        }
      }, DatabaseMessages.message("dialog.title.import.datasources"), false, view.getProject());

      if (variants.isEmpty()) {
        Messages.showMessageDialog(view.getProject(), DatabaseMessages.message("message.no.datasources.to.import.found"), DatabaseMessages.message("dialog.title.import.datasources"),
                                             Messages.getWarningIcon());
      }
      else {
        new DataSourcesImportDialog(view.getProject(), variants).show();
        // Refreshes after the dialog closes so that imported data sources appear, whether or not
        // the user imported anything.
        view.refreshView();
      }
    }
  }

  /**
   * Removes data sources or closes active JDBC connections, depending on what is selected, after a
   * confirmation dialog.
   */
  static class DeleteAction extends AnAction implements DumbAware {
    public DeleteAction() {
      super(DatabaseMessages.message("action.name.remove"), null, IconLoader.getIcon("/general/remove.png"));
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final Set<Object> set = view == null ? Collections.<Object>emptySet() : view.getTreeBuilder().getSelectedElements();
      // A single selected connection switches the action to a close-connection look. Any other
      // selection restores the template text and icon and enables the action only if at least one
      // connection or data source is among the selected elements.
      if (set.size() == 1 && set.iterator().next() instanceof ConnectionInfo) {
        e.getPresentation().setIcon(DatabaseIcons.CLOSE_CONNECTION_ICON);
        e.getPresentation().setText("Close Database Connection");
        e.getPresentation().setEnabled(true);
      } else {
        e.getPresentation().setIcon(getTemplatePresentation().getIcon());
        e.getPresentation().setText(getTemplatePresentation().getText());
        e.getPresentation().setEnabled((ContainerUtil.findInstance(set, ConnectionInfo.class) != null || ContainerUtil.findInstance(set, DbDataSourceElement.class) != null));
      }
    }

    public void actionPerformed(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      Set<Object> set = view == null ? Collections.<Object>emptySet() : view.getTreeBuilder().getSelectedElements();
      if (view == null || set.isEmpty()) return;

      // A single selection gets its own specific dialog. With several selected elements,
      // selectedElement is null, so the combined branch below lists everything at once.
      Object selectedElement = set.size() == 1 ? set.iterator().next() : null;
      if (selectedElement instanceof ConnectionInfo) {
        ConnectionInfo element = (ConnectionInfo) selectedElement;
        int ret = Messages.showOkCancelDialog(
          DatabaseMessages.message("confirmation.text.close.data.source.connection", element.myDataSource.getName()),
          DatabaseMessages.message("dialog.title.close.data.source.connection"),
          Messages.getWarningIcon()
        );
        if (ret != Messages.OK) {
          return;
        }
        // Closing a connection releases the driver held for this local data source and run
        // configuration. The cast assumes the connection node's data source wraps a
        // LocalDataSource, which is the only case where MyStructure creates connection nodes.
        JdbcDriverManager.getDriverManager(view.getProject()).releaseDriver((LocalDataSource) element.myDataSource.getDelegate(), element.myConfiguration);
      } else if (selectedElement instanceof DbDataSourceElement) {
        DbDataSourceElement element = (DbDataSourceElement)selectedElement;
        int ret = Messages.showOkCancelDialog(
          DatabaseMessages.message("confirmation.text.remove.data.source", element.getName()),
          DatabaseMessages.message("dialog.title.remove.data.source"),
          Messages.getQuestionIcon()
        );
        if (ret != Messages.OK) {
          return;
        }
        element.getDbManager().removeDataSource(element);
      } else {
        // Builds one HTML confirmation with up to two numbered lists. The first flag writes each
        // heading only before its first entry, and each list is closed only if it was opened.
        // Example: two connections and one data source give a connections list with two items
        // followed by a data-sources list with one item.
        StringBuilder sb = new StringBuilder("<html>");
        boolean first = true;
        for (Object o: set) {
          if (o instanceof ConnectionInfo) {
            ConnectionInfo info = (ConnectionInfo)o;
            if (first) {
              first = false;
              sb.append("Connections to the following data sources will be closed:<br>").append("<ol>");
            }
            sb.append("<li>").append(info.myDataSource.getName()).append(" (").append(info.myConfiguration.getName()).append(")").append("</li>");
          }
        }
        if (!first) sb.append("</ol>");
        first = true;
        for (Object o: set) {
          if (o instanceof DbDataSourceElement) {
            if (first) {
              first = false;
              sb.append("The following data sources will be removed:<br>").append("<ol>");
            }
            sb.append("<li>").append(((DbDataSourceElement)o).getName()).append("</li>");
          }
        }
        if (!first) sb.append("</ol>");
        sb.append("</html>");
        int ret = Messages.showOkCancelDialog(
          sb.toString(),
          "Confirmation",
          Messages.getWarningIcon()
        );
        if (ret != Messages.OK) {
          return;
        }
        // After confirmation, every selected connection is released and every selected data source
        // is removed; other selected objects are ignored.
        for (Object o: set) {
          if (o instanceof ConnectionInfo) {
            ConnectionInfo info = (ConnectionInfo)o;
            JdbcDriverManager.getDriverManager(view.getProject()).releaseDriver((LocalDataSource) info.myDataSource.getDelegate(), info.myConfiguration);
          } else if (o instanceof DbDataSourceElement) {
            DbDataSourceElement element = (DbDataSourceElement)o;
            element.getDbManager().removeDataSource(element);
          }
        }
      }
    }
  }

  /**
   * Duplicates the selected data source through its own manager, using the selected element as the
   * template, then refreshes and selects the copy.
   */
  static class CopyAction extends AnAction implements DumbAware {
    public CopyAction() {
      super(DatabaseMessages.message("action.name.copy.data.source"), DatabaseMessages.message("action.description.copy.data.source"), Icons.DUPLICATE_ICON);
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final Object element = view == null ? null : view.getSelectedElement();

      // Enabled only when the first selected element is itself a data source. actionPerformed
      // relies on this for its cast and assertion.
      e.getPresentation().setEnabled(element instanceof DbDataSourceElement);
    }

    public void actionPerformed(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      if (view == null) return;
      DbDataSourceElement element = (DbDataSourceElement) view.getSelectedElement();
      assert element != null;
      DbDataSourceElement newDataSource = element.getDbManager().addDataSource(element);
      if (newDataSource != null) {
        view.refreshView();
        view.selectElement(newDataSource);
      }
    }
  }

  /**
   * Opens the editor for the data source that is selected or that contains the selection.
   */
  static class PropertiesAction extends AnAction implements DumbAware {
    public PropertiesAction() {
      super(DatabaseMessages.message("action.name.local.data.source.properties"),
            DatabaseMessages.message("action.description.edit.local.datasource.properties"),
            Icons.PROPERTIES_ICON);
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      // The non-strict search also enables the action for children such as tables, by finding
      // their owning data source.
      DbDataSourceElementImpl element = view == null ? null : view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      e.getPresentation().setEnabled(element != null);
    }

    public void actionPerformed(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      if (view == null) return;
      DbDataSourceElementImpl element = view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      if (element == null) return;
      // From the keyboard, the editor opens only when the data source row itself is selected. A
      // mouse invocation also works from a child node.
      if (element != view.getSelectedElement() && e.getInputEvent() instanceof KeyEvent) return;
      element.getDbManager().editDataSource(element);
    }
  }

  /**
   * Synchronizes a local data source's contents with the database. It is enabled only for a local
   * data source, found by a non-strict search, that has a non-empty driver class.
   */
  static class RefreshAction extends AnAction implements DumbAware {
    public RefreshAction() {
      super(DatabaseMessages.message("action.text.synchronize.datasource.contents"), null, Icons.SYNCHRONIZE_ICON);
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final DbDataSourceElementImpl element = view == null ? null : view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      LocalDataSource dataSource = element != null && element.getDelegate() instanceof LocalDataSource
        ? (LocalDataSource) element.getDelegate() : null;
      e.getPresentation().setEnabled(dataSource != null && !StringUtil.isEmpty(dataSource.getDriverClass()));
    }

    public void actionPerformed(final AnActionEvent e) {
      final DatabaseView view = getDatabaseView(e);
      if (view == null) return;

      final DbDataSourceElementImpl element = view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      if (element == null) return;

      // The cast assumes the delegate is a DataSource, which the local-data-source check in update
      // implies.
      DataSourceUiUtil.refreshDatasource(view.getProject(), (DataSource) element.getDelegate(), true, true);
    }
  }

  /**
   * Opens a JDBC console on the local data source that is selected or that owns the selection. It
   * uses the same enabling rule as RefreshAction: a LocalDataSource with a driver class.
   */
  static class ConsoleAction extends AnAction implements DumbAware {
    public ConsoleAction() {
      super(DatabaseMessages.message("action.text.open.jdbc.console"), null, DatabaseIcons.CONSOLE_ICON);
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final DbDataSourceElementImpl element = view == null ? null : view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      LocalDataSource dataSource = element != null && element.getDelegate() instanceof LocalDataSource
        ? (LocalDataSource) element.getDelegate() : null;
      e.getPresentation().setEnabled(dataSource != null && !StringUtil.isEmpty(dataSource.getDriverClass()));
    }

    public void actionPerformed(final AnActionEvent e) {
      final DatabaseView view = getDatabaseView(e);
      if (view == null) return;

      final DbDataSourceElementImpl element = view.getSelectedElementOfType(DbDataSourceElementImpl.class, false);
      Object dataSource = element != null ? element.getDelegate() : null;
      // actionPerformed does not re-check the conditions from update beyond this assertion; the
      // console is built with an empty initial text.
      assert dataSource instanceof LocalDataSource;
      JdbcConsole jdbcConsole = new JdbcConsole(view.getProject(), (LocalDataSource) dataSource, null, "");
      jdbcConsole.showConsole(true);
    }
  }

  /**
   * Opens the selected table. Unlike the other actions it does not implement DumbAware, so it is
   * not offered while indexing.
   */
  static class TableEditorAction extends AnAction {
    public TableEditorAction() {
      super(DatabaseMessages.message("action.text.open.database.table"), null, DatabaseIcons.DATASOURCE_TABLE_ICON);
    }

    public void update(AnActionEvent e) {
      final DbTableElement table = getTable(e);
      // The text is reset on each update before a possible change. When the context's navigatable
      // is a PsiElement, the SQL-table wording is used instead.
      e.getPresentation().setText(getTemplatePresentation().getText());
      if (table != null) {
        Navigatable navigatable = PlatformDataKeys.NAVIGATABLE.getData(e.getDataContext());
        if (navigatable instanceof PsiElement) {
          e.getPresentation().setText(DatabaseMessages.message("action.text.open.sql.table"));
        }
      }
      e.getPresentation().setEnabled(table != null);
    }

    public void actionPerformed(AnActionEvent e) {
      // Navigates to whatever the data context supplies as NAVIGATABLE, not to the table found by
      // getTable.
      Navigatable navigatable = PlatformDataKeys.NAVIGATABLE.getData(e.getDataContext());
      OpenSourceUtil.navigate(true, new Navigatable[]{navigatable});
    }

    @Nullable
    private static DbTableElement getTable(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final AbstractTreeBuilder builder = view == null ? null : view.getTreeBuilder();
      final Collection<DbTableElement> tables = builder != null && builder.getReady(view).isDone() ?
        builder.getSelectedElements(DbTableElement.class) : Collections.<DbTableElement>emptyList();
      return tables.size() == 1 ? tables.iterator().next() : null;
    }
  }

  /**
   * Copies DDL for the selection to the clipboard through doGenerateDDL. Enabled once the builder
   * is ready and the selection is not empty, even if none of it is a DbElement.
   */
  static class GenerateDDLAction extends AnAction implements DumbAware {
    public GenerateDDLAction() {
      super(DatabaseMessages.message("action.text.generate.ddl"), null, DatabaseIcons.SQL_ICON);
    }

    public void update(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      final AbstractTreeBuilder builder = view == null ? null : view.getTreeBuilder();
      e.getPresentation().setEnabled(builder != null && builder.getReady(view).isDone() && !builder.getSelectedElements().isEmpty());
    }

    public void actionPerformed(AnActionEvent e) {
      DatabaseView view = getDatabaseView(e);
      if (view == null) return;
      doGenerateDDL(view.getTreeBuilder().getSelectedElements().toArray());
    }
  }

  /**
   * Tree content rooted at the project. The project's children are the children of its
   * DbProjectElement, so that element never appears as a node. Database elements supply their own
   * children, and local data sources add one ConnectionInfo child per active configuration.
   * Objects of any other type raise AssertionError from the child, parent and descriptor methods.
   */
  private static class MyStructure extends AbstractTreeStructure {
    private final Project myProject;

    public MyStructure(Project project) {
      myProject = project;
    }

    public Object getRootElement() {
      return myProject;
    }

    /**
     * Columns, keys and connection nodes are drawn without an expand handle, so their children are
     * never asked for.
     */
    public boolean isAlwaysLeaf(Object element) {
      return element instanceof DatabaseColumnInfo ||
             element instanceof DatabaseTableKeyInfo ||
             element instanceof ConnectionInfo;
    }

    public Object[] getChildElements(final Object element) {
      if (element instanceof Project) {
        return DbPsiFacade.getInstance(myProject).getProjectElement().getDbChildren().toArray();
      }
      else if (element instanceof DbElement) {
        DbElement[] children = DatabaseNode.getChildren((DbElement)element);
        Object delegate = ((DbElement) element).getDelegate();
        // Only a data source backed by a LocalDataSource can hold JDBC connections. Their nodes
        // follow the element's database children in the merged array.
        if (element instanceof DbDataSourceElement && delegate instanceof LocalDataSource) {
          Object[] connections = ContainerUtil.map2Array(
            JdbcDriverManager.getDriverManager(myProject).getActiveConfigurations((LocalDataSource) delegate),
            new Function<ConsoleRunConfiguration, Object>() {
            public Object fun(final ConsoleRunConfiguration runConfiguration) {
              return new ConnectionInfo((DbDataSourceElement) element, runConfiguration);
            }
          });
          return ArrayUtil.mergeArrays(children, connections, Object.class);
        }
        return children;
      }
      else if (element instanceof ConnectionInfo) {
        return ArrayUtil.EMPTY_OBJECT_ARRAY;
      }
      throw new AssertionError(element);
    }

    /**
     * Must mirror getChildElements so the builder can find a node's path from its element. Because
     * the project's children come from its DbProjectElement, a parent of that type maps back to
     * the Project root. A connection's parent is its data source.
     */
    public Object getParentElement(final Object element) {
      if (element instanceof Project) {
        return null;
      }
      else if (element instanceof DbElement) {
        DbElement parent = ((DbElement) element).getDbParent();
        if (parent instanceof DbProjectElement) return parent.getProject();
        return parent;
      }
      else if (element instanceof ConnectionInfo) {
        return ((ConnectionInfo)element).myDataSource;
      }
      throw new AssertionError(element);
    }

    @NotNull
    public NodeDescriptor createDescriptor(final Object element, final NodeDescriptor parentDescriptor) {
      if (element instanceof Project) {
        SimpleElementNode o = new SimpleElementNode<Project>(myProject, parentDescriptor, (Project) element) {
          protected String getNewNodeText() {
            return getElement().getName();
          }
        };
        return o;
      }
      else if (element instanceof DbElement) {
        DatabaseNode node = new DatabaseNode((DbElement)element, parentDescriptor);
        return node;
      } else if (element instanceof ConnectionInfo) {
        PresentableNodeDescriptor o = new PresentableNodeDescriptor<ConnectionInfo>(myProject, parentDescriptor) {
          protected void update(final PresentationData presentation) {
            // Each update is reported as changed. The node shows the run configuration's name
            // followed by a grayed ": active".
            presentation.setChanged(true);
            final ConsoleRunConfiguration runConfiguration = getElement().myConfiguration;
            presentation.setOpenIcon(DatabaseIcons.CONNECTION_ICON);
            presentation.setClosedIcon(DatabaseIcons.CONNECTION_ICON);
            presentation.addText(new ColoredFragment(runConfiguration.getName(), SimpleTextAttributes.REGULAR_ATTRIBUTES));
            presentation.addText(": active", SimpleTextAttributes.GRAYED_ATTRIBUTES);
          }

          public PresentableNodeDescriptor getChildToHighlightAt(int index) {
            return null;
          }

          @Override public ConnectionInfo getElement() {
            return (ConnectionInfo)element;
          }
        };
        return o;
      } else {
        throw new AssertionError(element);
      }
    }

    /**
     * Children of every element are computed off the UI thread, so selections or readiness checks
     * made right after a refresh may still see a tree that is not fully built.
     */
    public boolean isToBuildChildrenInBackground(Object element) {
      return true;
    }

    /**
     * Lets the builder commit pending document edits so the database model reflects them before
     * the tree is built.
     */
    public void commit() {
      PsiDocumentManager.getInstance(myProject).commitAllDocuments();
    }

    public boolean hasSomethingToCommit() {
      return PsiDocumentManager.getInstance(myProject).hasUncommitedDocuments();
    }
  }

  /**
   * Tree element for one active JDBC connection: a data source paired with the run configuration
   * that holds the connection.
   */
  private static class ConnectionInfo implements WeighedItem {
    public final DbDataSourceElement myDataSource;
    public final ConsoleRunConfiguration myConfiguration;

    public ConnectionInfo(DbDataSourceElement dataSource, ConsoleRunConfiguration configuration) {
      myDataSource = dataSource;
      myConfiguration = configuration;
    }

    /**
     * Equality on both fields means a new instance created by a later getChildElements call for
     * the same pair counts as the same element, which the selection and DeleteAction's set
     * handling depend on.
     */
    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      ConnectionInfo that = (ConnectionInfo)o;

      if (!myConfiguration.equals(that.myConfiguration)) return false;
      if (!myDataSource.equals(that.myDataSource)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = myDataSource.hashCode();
      result = 31 * result + myConfiguration.hashCode();
      return result;
    }

    /**
     * Fixed weight read by the weight-based comparator the builder was created with, to place
     * connection nodes among their sibling database elements.
     */
    public int getWeight() {
      return 10;
    }
  }

  /**
   * Drop target for the whole tree. Each drop is passed on to the DnDTarget attached to the
   * element under the cursor.
   */
  private class MyDnDTarget implements DnDNativeTarget {

    public boolean update(DnDEvent event) {
      final Point point = event.getPointOn(myTree);
      final DnDTarget target = findDndTargetAt(point);
      // A drop is possible only over a row whose element carries a target and whose target itself
      // accepts the event. In that case the whole row is outlined with a rectangle.
      final boolean ok = target != null && event.delegateUpdateTo(target);
      event.setDropPossible(ok, null);
      if (ok) {
        int row = myTree.getRowForLocation(point.x, point.y);
        final Rectangle bounds = myTree.getRowBounds(row);
        event.setHighlighting(new RelativeRectangle(myTree, bounds), DnDEvent.DropTargetHighlightingType.RECTANGLE);
      }
      return ok;
    }

    public void drop(DnDEvent event) {
      // The target is looked up again at the drop point rather than cached from update.
      final DnDTarget target = findDndTargetAt(event.getPointOn(myTree));
      if (target != null) {
        event.delegateDropTo(target);
      }
    }

    public void cleanUpOnLeave() {}
    public void updateDraggedImage(Image image, Point dropPoint, Point imageOffset) {}
  }

  /**
   * Drag source whose payload is the array of currently selected elements. No custom drag image is
   * provided.
   */
  private class MyDnDSource implements DnDSource {

    public boolean canStartDragging(DnDAction action, Point dragOrigin) {
      final AbstractTreeBuilder builder = getTreeBuilder();
      // Dragging may start only after the builder has finished its pending work and something is
      // selected.
      return builder.getReady(DatabaseView.this).isDone() && !builder.getSelectedElements().isEmpty();
    }

    public DnDDragStartBean startDragging(DnDAction action, Point dragOrigin) {
      return new DnDDragStartBean(getTreeBuilder().getSelectedElements().toArray(), dragOrigin);
    }

    public Pair<Image, Point> createDraggedImage(DnDAction action, Point dragOrigin) {
      return null;
    }

    public void dragDropEnd() {}
    public void dropActionChanged(int gestureModifiers) {}
  }

  /**
   * Tree that answers data requests through the enclosing view's calcData, so focused-tree
   * contexts expose DATABASE_VIEW_KEY and the selection.
   */
  private class MyTree extends Tree implements TypeSafeDataProvider {

    public void calcData(DataKey key, DataSink sink) {
      DatabaseView.this.calcData(key, sink);
    }
  }
}
