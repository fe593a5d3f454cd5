/*
 * Shows a dialog in which data source definitions found in source elements are reviewed, edited
 * and imported into the project's data source manager. The constructor turns each (element, info)
 * pair into an Info record that holds a LocalDataSource with a unique name. Each record is wrapped
 * in a checkable InfoNode, with editable StringDescriptor rows and LibraryDescriptor leaves
 * beneath it. Checkbox toggles, combo edits, the properties dialog and the select-all actions all
 * end in dataChanged, which checks the names of checked nodes and enables OK only when it finds no
 * error. On OK the data source of each checked node is added to the manager.
 */
package com.intellij.javaee.dataSource.impl;

import com.intellij.ide.CommonActionsManager;
import com.intellij.ide.DefaultTreeExpander;
import com.intellij.ide.TreeExpander;
import com.intellij.j2ee.openapi.ex.DataSourceManagerEx;
import com.intellij.javaee.module.view.dataSource.DataSourcePropertiesDialog;
import com.intellij.javaee.module.view.dataSource.DataSourceUiUtil;
import com.intellij.javaee.module.view.dataSource.LocalDataSource;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.help.HelpManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.persistence.DataSourceInfoProvider;
import com.intellij.persistence.DatabaseIcons;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbUtil;
import com.intellij.psi.PsiElement;
import com.intellij.ui.CheckboxTreeBase;
import com.intellij.ui.CheckedTreeNode;
import com.intellij.ui.ColoredTreeCellRenderer;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.ui.TreeUIHelper;
import com.intellij.util.Icons;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.text.UniqueNameGenerator;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.classpath.SimpleClasspathElement;
import com.intellij.util.ui.classpath.SimpleClasspathElementFactory;
import com.intellij.util.ui.tree.TreeUtil;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.CellEditorListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings({"AutoBoxing", "ConstantConditions"})
public class DataSourcesImportDialog extends DialogWrapper {
  // Checkbox tree whose root is a CheckedTreeNode with a null user object; its direct children are
  // the sorted InfoNodes, and their children are the parameter and library rows.
  private final CheckboxTreeBase myTree;
  // Read-only pane showing the file path and source text of the element behind the selected data
  // source.
  private final JTextArea myTextArea = new JTextArea();
  // Test Connection button; initControls keeps it enabled only while the selection lies inside an
  // InfoNode subtree, which doTestConnection relies on.
  private final AbstractAction myTestConnectionAction = new AbstractAction(DatabaseMessages.message("button.test.connection")) {
      public void actionPerformed(ActionEvent e) {
        doTestConnection();
      }
    };
  // Names already defined in the project; buildTreeContent and dataChanged query this set with
  // lowercased names.
  private final Set<String> myExistingNames;
  private final Project myProject;

  public DataSourcesImportDialog(Project project, Collection<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> dataSourceInfos) {
    super(project, false);
    myProject = project;
    // Loaded before buildTreeContent runs, because generating unique import names needs it.
    myExistingNames = DbUtil.getExistingDataSourceNames(project);
    // Toggling a checkbox changes which names take part in validation, so every state change
    // reruns dataChanged.
    myTree = new CheckboxTreeBase(new MyCellRenderer(), new CheckedTreeNode(null)) {
      protected void onNodeStateChanged(final CheckedTreeNode node) {
        dataChanged();
      }
    };
    // The editor hands back the combo value here. Only String values are applied, and the names are
    // checked again; any other value, such as null from an empty combo, leaves the node unchanged.
    // The cast assumes every editable path ends in a MyNode.
    myTree.setModel(new DefaultTreeModel((TreeNode)myTree.getModel().getRoot()){
      @Override
      public void valueForPathChanged(TreePath path, Object newValue) {
        MyNode node = (MyNode)path.getLastPathComponent();
        if (newValue instanceof String) {
          node.setValue((String)newValue);
          // nodeChanged repaints the edited row; dataChanged then rechecks the names, since an
          // edited name can now clash with another one.
          nodeChanged((TreeNode)node);
          dataChanged();
        }
      }
    });
    // The tree is filled before init(), because init builds the center panel, which expands every
    // node and so needs the nodes to exist.
    buildTreeContent(dataSourceInfos);
    setTitle(DatabaseMessages.message("dialog.title.import.datasources"));
    init();
  }

  // Key under which the dialog's size and position are remembered between openings.
  protected String getDimensionServiceKey() {
    return "#com.intellij.javaee.dataSource.impl.DataSourcesImportDialog";
  }

  // Looks up a library that contains the driver class, in the element's project or with a null
  // project when there is no element, and appends its classpath elements to the data source.
  // Nothing is added when the driver class is empty or no library is found. It must run before the
  // tree is built, because the library leaves are created from these elements.
  private static void addDefaultLibraries(final Info info) {
    if (StringUtil.isEmpty(info.dataSource.getDriverClass())) return;

    final Library library = LibraryUtil.findLibraryByClass(info.dataSource.getDriverClass(), info.psiElement == null ? null : info.psiElement.getProject());
    if (library != null) {
      info.dataSource.getClasspathElements().addAll(SimpleClasspathElementFactory.createElements(library));
    }
  }

  @Nullable
  protected JComponent createCenterPanel() {
    // Expands every node so that all parameter rows are visible when the dialog opens.
    TreeUtil.expandAll(myTree);
    myTextArea.setEditable(false);

    // Vertical split that gives 70% of the height to the tree and 30% to the source text below it.
    final Splitter splitter = new Splitter(true, 0.7f);
    splitter.setShowDividerControls(true);
    splitter.setHonorComponentsMinimumSize(true);
    splitter.setFirstComponent(ScrollPaneFactory.createScrollPane(myTree));
    splitter.setSecondComponent(ScrollPaneFactory.createScrollPane(myTextArea));

    initControls();

    // Needed for the tooltips that InfoNode.customizeRenderer sets, which carry a node's
    // validation error; dispose undoes it.
    ToolTipManager.sharedInstance().registerComponent(myTree);

    // The non-popup group also adds select/unselect all and expand/collapse all beside the
    // properties action.
    final JComponent toolbar = ActionManager.getInstance().createActionToolbar("ProjectViewToolbar", createActionGroup(false), true).getComponent();
    // A one-pixel dark line under the toolbar separates it from the tree.
    toolbar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray), toolbar.getBorder()));

    final JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(splitter, BorderLayout.CENTER);

    return panel;
  }

  private void initControls() {
    // Starts disabled because nothing is selected yet; the selection listener turns it on.
    myTestConnectionAction.setEnabled(false);

    // The whole tree is editable, but MyCellEditor.isCellEditable narrows editing to nodes whose
    // isEditable is true, which are the StringDescriptor rows.
    myTree.setEditable(true);
    myTree.addTreeSelectionListener(new TreeSelectionListener() {
      public void valueChanged(final TreeSelectionEvent e) {
        // getInfoNode walks up from the selected row, so selecting a parameter or library row
        // still shows its data source's element.
        final InfoNode info = getInfoNode(getSelectedNode());
        final PsiElement psiElement = info != null ? info.getElement().psiElement : null;

        final VirtualFile file = psiElement == null ? null : psiElement.getContainingFile().getVirtualFile();
        // With a file at /p/ds.xml the text is "/p/ds.xml:" plus a blank line and then the element
        // text; without a file only the element text is shown; with no element it is empty.
        final String text = psiElement == null ? ""  : (file == null ? "" : file.getPath() + ":\n\n") + psiElement.getText();

        myTextArea.setText(text);
        // Resets the caret so the pane scrolls to the top of the new text instead of keeping the
        // old position.
        myTextArea.setCaretPosition(0);

        myTestConnectionAction.setEnabled(info != null);
      }
    });
    TreeUIHelper.getInstance().installTreeSpeedSearch(myTree);

    myTree.setCellEditor(new MyCellEditor(myTree));
    myTree.addKeyListener(new KeyAdapter(){
      @Override
      public void keyPressed(KeyEvent e) {
        // Enter starts editing the single selected row; for a non-mouse event isCellEditable
        // decides using the selection path.
        if (e.getKeyCode() == KeyEvent.VK_ENTER && myTree.getSelectionCount() == 1) {
          myTree.startEditingAtPath(myTree.getSelectionPath());
        }
        // A plain F2 is consumed here so that it never reaches the tree's own key handling.
        if (e.getKeyCode() == KeyEvent.VK_F2 && e.getModifiers() == 0) {
          e.consume();
        }
      }
    });
  }

  // Builds one InfoNode per input pair, sorts them, then attaches each with its parameter rows and
  // library leaves under the root.
  private void buildTreeContent(Collection<Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo>> dataSourceInfos) {
    final InfoNode[] nodes = new InfoNode[dataSourceInfos.size()];
    int index = 0;

    // Seeded with the project's names; each generated name is added in turn, so later imports also
    // avoid the names of earlier ones.
    final THashSet<String> names = new THashSet<String>(myExistingNames);
    int anonymousIndex = 1;
    for (Pair<PsiElement, DataSourceInfoProvider.DataSourceInfo> dataSourceInfo : dataSourceInfos) {
      final Info info = new Info();
      final DataSourceInfoProvider.DataSourceInfo dti = dataSourceInfo.getSecond();
      info.psiElement = dataSourceInfo.getFirst();
      info.type = dti.getType();
      info.dataSourceInfo = dti;

      // Only unnamed infos advance the counter: three infos named "", "db", "" become "Imported1",
      // "db" and "Imported2" before uniquing.
      final String name = StringUtil.isEmpty(dti.getName()) ? "Imported" + (anonymousIndex++) : dti.getName();
      // The generator varies the name until the condition accepts it, and the condition rejects
      // any name whose lowercase form is already taken.
      final String uniqueName = UniqueNameGenerator.generateUniqueName(name, new Condition<String>() {
        public boolean value(final String s) { return !names.contains(s.toLowerCase()); }
      });
      // Each field starts at the first detected variant, or at "" when the provider found none.
      info.dataSource = new LocalDataSource(
        uniqueName,
        ContainerUtil.getFirstItem(dti.getDriverVariants(), ""),
        ContainerUtil.getFirstItem(dti.getUrlVariants(), ""),
        ContainerUtil.getFirstItem(dti.getUserNameVariants(), ""),
        ContainerUtil.getFirstItem(dti.getPasswordVariants(), "")
      );
      // Stored lowercased so that the next uniqueness check is case-insensitive.
      names.add(info.dataSource.getName().toLowerCase());

      // Runs before the InfoNode is created, since the classpath elements it adds become library
      // leaves below.
      addDefaultLibraries(info);

      nodes[index++] = new InfoNode(info);
    }

    // Orders the nodes by type first and then by name, so all nodes of one type stay together,
    // alphabetically, in the tree.
    Arrays.sort(nodes, new Comparator<InfoNode>(){
      public int compare(final InfoNode o1, final InfoNode o2) {
        final int type = Comparing.compare(o1.getElement().type, o2.getElement().type);
        if (type != 0) return type;
        return Comparing.compare(o1.getElement().dataSource.getName(), o2.getElement().dataSource.getName());
      }
    });

    final CheckedTreeNode root = (CheckedTreeNode)myTree.getModel().getRoot();

    for (InfoNode info : nodes) {
      root.add(info);
      // Name row: its only variant is the current name, and the combo stays editable so that a new
      // name can be typed.
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.name")) {
        @Override
        public String getValue() {
          return getInfo().dataSource.getName();
        }

        @Override
        public void setValue(String value) {
          getInfo().dataSource.setName(value);
        }

        public Collection<String> getValueVariants() {
          return Collections.singletonList(getValue());
        }

        public boolean areVariantsFixed() {
          return false;
        }
      });
      // Level row: a fixed choice between the project and global labels, mapped onto the data
      // source's global flag.
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.level")) {
        @Override
        public boolean areVariantsFixed() {
          return true;
        }

        @Override
        public String getValue() {
          return getGlobalValue(getInfo().dataSource);
        }

        @Override
        public void setValue(String value) {
          setGlobalValue(value, getInfo().dataSource);
        }

        public Collection<String> getValueVariants() {
          return getGlobalValueVariants();
        }
      });
      // Driver row: the detected driver variants fill the combo, but any class name may be typed.
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.driver")) {
        @Override
        public String getValue() {
          return getInfo().dataSource.getDriverClass();
        }

        @Override
        public void setValue(String value) {
          getInfo().dataSource.setDriverClass(value);
        }

        public Collection<String> getValueVariants() {
          return getInfo().dataSourceInfo.getDriverVariants();
        }

        public boolean areVariantsFixed() {
          return false;
        }
      });
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.url")) {
        @Override
        public String getValue() {
          return getInfo().dataSource.getUrl();
        }

        @Override
        public void setValue(String value) {
          getInfo().dataSource.setUrl(value);
        }

        public Collection<String> getValueVariants() {
          return getInfo().dataSourceInfo.getUrlVariants();
        }

        public boolean areVariantsFixed() {
          return false;
        }
      });
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.username")) {
        @Override
        public String getValue() {
          return getInfo().dataSource.getUsername();
        }

        @Override
        public void setValue(String value) {
          getInfo().dataSource.setUsername(value);
        }

        public Collection<String> getValueVariants() {
          return getInfo().dataSourceInfo.getUserNameVariants();
        }

        public boolean areVariantsFixed() {
          return false;
        }
      });
      info.add(new StringDescriptor(DatabaseMessages.message("import.datasources.parameter.datasource.password")) {
        @Override
        public String getValue() {
          return getInfo().dataSource.getPassword();
        }

        @Override
        public void setValue(String value) {
          getInfo().dataSource.setPassword(value);
        }

        public Collection<String> getValueVariants() {
          return getInfo().dataSourceInfo.getPasswordVariants();
        }

        public boolean areVariantsFixed() {
          return false;
        }
      });

      // Library leaves are created once, from the elements present now; the properties action
      // later only repaints existing children.
      for (SimpleClasspathElement element : info.getElement().dataSource.getClasspathElements()) {
        info.add(new LibraryDescriptor(element));
      }
    }
  }

  @Nullable
  private DefaultMutableTreeNode getSelectedNode() {
    final TreePath path = myTree.getSelectionPath();
    if (path != null) {
      final Object o = path.getLastPathComponent();
      if (o instanceof DefaultMutableTreeNode) {
        return (DefaultMutableTreeNode)o;
      }
    }
    return null;
  }

  @Nullable
  private static InfoNode getInfoNode(TreeNode node) {
    for (TreeNode cur = node; cur != null; cur = cur.getParent()) {
      if (cur instanceof InfoNode) return (InfoNode)cur;
    }
    return null;
  }

  protected Action[] createActions() {
    // Adds Test Connection next to OK and Cancel in the button row.
    return new Action[]{getOKAction(), getCancelAction(), getTestConnectionAction()};
  }

  private Action getTestConnectionAction() {
    return myTestConnectionAction;
  }

  // Unchecked nodes are skipped; OK is enabled only after dataChanged found no error among checked
  // nodes, so the names added here are non-empty and unique. The superclass call then closes the
  // dialog.
  protected void doOKAction() {
    final DataSourceManagerEx manager = DataSourceManagerEx.getInstanceEx(myProject);
    for (Enumeration<InfoNode> enumeration = getInfoNodes(); enumeration.hasMoreElements(); ) {
      final InfoNode cur = enumeration.nextElement();
      if (cur.isChecked()) {
        LocalDataSource dataSource = cur.getElement().dataSource;
        manager.addDataSource(dataSource);
      }
    }

    super.doOKAction();
  }

  private Enumeration<InfoNode> getInfoNodes() {
    // Root children are only the InfoNodes added by buildTreeContent, so this unchecked
    // enumeration yields InfoNodes.
    return ((CheckedTreeNode)myTree.getModel().getRoot()).children();
  }

  // Reachable only while the action is enabled, which means the selection lies inside an InfoNode
  // subtree; the assert states that precondition.
  private void doTestConnection() {
    InfoNode infoNode = getInfoNode(getSelectedNode());
    assert infoNode != null;
    final LocalDataSource dataSource = infoNode.getElement().dataSource;
    DataSourceUiUtil.refreshDatasource(myProject, dataSource, false, false);
  }

  // Undoes the tooltip registration made in createCenterPanel before the dialog is torn down.
  protected void dispose() {
    ToolTipManager.sharedInstance().unregisterComponent(myTree);
    super.dispose();
  }

  // Validates every checked node in tree order. An empty name, a name repeated case-insensitively
  // among checked nodes, and an existing project name each set an error, and a later check
  // overrides an earlier one. For a repeat, the earlier holder also gets the current message, so
  // checked "DB" then "db" both show the duplicate error. Unchecked nodes have their error
  // cleared. The first error found is shown and disables OK.
  private void dataChanged() {
    THashMap<String, Info> names = new THashMap<String, Info>();
    String errorMessage = null;

    for (Enumeration<InfoNode> enumeration = getInfoNodes(); enumeration.hasMoreElements(); ) {
      final InfoNode cur = enumeration.nextElement();
      String curErrorMessage = null;

      final Info curInfo = cur.getElement();

      if (cur.isChecked()) {
        if (StringUtil.isEmpty(curInfo.dataSource.getName())) {
          curErrorMessage = DatabaseMessages.message("error.message.invalid.datasource.name.0", curInfo.dataSource.getName());
        }
        final Info prevInfo = names.put(curInfo.dataSource.getName().toLowerCase(), curInfo);
        if (prevInfo != null) {
          curErrorMessage = DatabaseMessages.message("error.message.duplicate.datasource.name.0", curInfo.dataSource.getName());
        }
        if (myExistingNames.contains(curInfo.dataSource.getName().toLowerCase())) {
          curErrorMessage = DatabaseMessages.message("error.message.datasource.with.this.name.already.exists", curInfo.dataSource.getName());
        }
        if (prevInfo != null) prevInfo.errorMessage = curErrorMessage;
      }

      curInfo.errorMessage = curErrorMessage;

      if (errorMessage == null) {
        errorMessage = curErrorMessage;
      }
    }

    // A null message clears the error text and re-enables OK.
    setOKActionEnabled(errorMessage == null);
    setErrorText(errorMessage);

    // Repaints so that renderers pick up the new error messages and tooltips.
    myTree.repaint();
  }

  // Per-import state: psiElement may be null, dataSourceInfo keeps the detected variant lists for
  // the combos, dataSource is the object edited and finally added, and errorMessage is written
  // only by dataChanged.
  private static class Info {
    String errorMessage;
    PsiElement psiElement;
    String type;
    DataSourceInfoProvider.DataSourceInfo dataSourceInfo;
    LocalDataSource dataSource;
  }

  // With isPopup true only the properties action is returned; the toolbar passes false to get the
  // full group.
  protected ActionGroup createActionGroup(final boolean isPopup) {
    final DefaultActionGroup result = new DefaultActionGroup();

    final AnAction propertiesAction = new AnAction(DatabaseMessages.message("action.name.local.data.source.properties"),
                                                   DatabaseMessages.message("action.description.edit.local.datasource.properties"),
                                                   Icons.PROPERTIES_ICON) {

      public void actionPerformed(final AnActionEvent e) {
        // Ends any combo edit first, so that the properties dialog works on the same data source
        // without an edit still open on it.
        myTree.stopEditing();
        final InfoNode infoNode = getInfoNode(getSelectedNode());
        if (infoNode == null) return;

        final LocalDataSource dataSource = infoNode.getElement().dataSource;
        final DataSourcePropertiesDialog dialog = new DataSourcePropertiesDialog(dataSource, myProject, false);
        dialog.show();
        if (!dialog.isOK()) return;

        // Lists every child index 0..n-1, e.g. six parameter rows and one library give 0..6, so
        // every row under the node repaints with the values the dialog may have changed.
        final int[] indices = new int[infoNode.getChildCount()];
        for (int i = 0; i < indices.length; i++) {
          indices[i] = i;
        }

        ((DefaultTreeModel)myTree.getModel()).nodeChanged(infoNode);
        ((DefaultTreeModel)myTree.getModel()).nodesChanged(infoNode, indices);

        // The dialog may have renamed the data source, so names are checked again.
        dataChanged();
      }
      @Override
      public void update(final AnActionEvent e) {
        // Enabled for any row inside a data source subtree, matching the lookup actionPerformed
        // does.
        final InfoNode infoNode = getInfoNode(getSelectedNode());
        e.getPresentation().setEnabled(infoNode != null);
      }
    };

    result.add(propertiesAction);

    if (!isPopup) {
      result.addSeparator();
      // The true and false instances check or uncheck every data source node.
      result.add(new MySelectAllAction(DatabaseMessages.message("action.text.select.all"), Icons.SELECT_ALL_ICON, true));
      result.add(new MySelectAllAction(DatabaseMessages.message("action.text.unselect.all"), Icons.UNSELECT_ALL_ICON, false));

      result.addSeparator();
      final TreeExpander treeExpander = new DefaultTreeExpander(myTree);
      final CommonActionsManager actionsManager = CommonActionsManager.getInstance();
      result.add(actionsManager.createExpandAllAction(treeExpander, myTree));
      result.add(actionsManager.createCollapseAllAction(treeExpander, myTree));
    }

    return result;
  }

  // The two labels offered by the fixed level combo, project first.
  private  static List<String> getGlobalValueVariants() {
    return Arrays.asList(DatabaseMessages.message("text.datasource.level.project"), DatabaseMessages.message("text.datasource.level.global"));
  }

  private static String getGlobalValue(final LocalDataSource dataSource) {
    return dataSource.isGlobal() ? DatabaseMessages.message("text.datasource.level.global") : DatabaseMessages.message("text.datasource.level.project");
  }

  // Any value other than the global label, including null, makes the data source project-level.
  private static void setGlobalValue(final String value, final LocalDataSource dataSource) {
    dataSource.setGlobal(DatabaseMessages.message("text.datasource.level.global").equals(value));
  }

  // Common contract used by the renderer and editor: getValue and setValue are the text shown on
  // the right, getValueVariants fills the edit combo, areVariantsFixed makes that combo
  // non-editable, and isEditable gates editing.
  private interface MyNode<T> {
    T getElement();
    boolean isEditable();
    boolean areVariantsFixed();
    String getValue();
    void setValue(String value);
    Collection<String> getValueVariants();
    void customizeRenderer(MyCellRenderer renderer);
  }

  // Checkable top-level row for one data source; it is not edited in place, and its value is the
  // data source name.
  private static class InfoNode extends CheckedTreeNode implements MyNode<Info> {
    protected InfoNode(Info element) {
      super(element);
    }

    public Info getElement() {
      return (Info)getUserObject();
    }

    public boolean isEditable() {
      return false;
    }

    public boolean areVariantsFixed() {
      return false;
    }

    public String getValue() {
      return getElement().dataSource.getName();
    }

    public void setValue(final String value) {
      getElement().dataSource.setName(value);
    }

    public Collection<String> getValueVariants() {
      return Collections.singletonList(getValue());
    }

    /**
     * An unchecked node always counts as valid; a checked one is valid only if the last
     * dataChanged left no error on it.
     */
    public boolean isValid() {
      return !isChecked() || getElement().errorMessage == null;
    }

    public void customizeRenderer(MyCellRenderer renderer) {
      // A type T and name N render as "[T] " in the label part and N in the value part on the
      // right.
      renderer.getTextRenderer().append("[" + getElement().type + "] ", new SimpleTextAttributes(Font.PLAIN, UIUtil.getTreeForeground()), true);
      renderer.myValueRenderer.append(getValue(), new SimpleTextAttributes(Font.PLAIN, UIUtil.getTreeForeground()));
      renderer.getTextRenderer().setIcon(DatabaseIcons.DATASOURCE_ICON);
      // A null tooltip is set when valid, so only invalid checked nodes show a tooltip.
      renderer.setToolTipText(isValid() ? null : getElement().errorMessage);
    }

    public String toString() {
      return getValue();
    }
  }

  // Parameter row whose user object is its label; each anonymous subclass in buildTreeContent
  // reads and writes one field of the parent's data source.
  private abstract static class StringDescriptor extends DefaultMutableTreeNode implements MyNode<String> {
    protected StringDescriptor(String name) {
      super(name);
    }

    public String getElement() {
      return (String)getUserObject();
    }

    public boolean isEditable() {
      return true;
    }

    public void customizeRenderer(MyCellRenderer renderer) {
      renderer.getTextRenderer().append(getElement(), new SimpleTextAttributes(16, UIUtil.getTreeForeground()), true);
      renderer.getTextRenderer().append(": ", new SimpleTextAttributes(Font.PLAIN, UIUtil.getTreeForeground()), true);
      renderer.myValueRenderer.append(StringUtil.notNullize(getValue()), new SimpleTextAttributes(Font.PLAIN, UIUtil.getTreeForeground()));
    }

    /**
     * Assumes the parent is an InfoNode whose user object is an Info, so these rows must stay
     * direct children of an InfoNode.
     */
    public Info getInfo() {
      return (Info)((DefaultMutableTreeNode)getParent()).getUserObject();
    }

    public String toString() {
      // Null values show as an empty string, in the tree and in speed search.
      return StringUtil.notNullize(getValue());
    }
  }

  // Read-only leaf showing one classpath element; setValue ignores its input and there are no
  // variants.
  private static class LibraryDescriptor extends DefaultMutableTreeNode implements MyNode<SimpleClasspathElement> {
    protected LibraryDescriptor(SimpleClasspathElement element) {
      super(element);
    }

    public SimpleClasspathElement getElement() {
      return (SimpleClasspathElement)getUserObject();
    }

    public boolean isEditable() {
      return false;
    }

    public boolean areVariantsFixed() {
      return false;
    }

    public String getValue() {
      return getElement().getPresentableName();
    }

    public void setValue(final String value) {
    }

    public Collection<String> getValueVariants() {
      return Collections.emptyList();
    }

    public void customizeRenderer(MyCellRenderer renderer) {
      renderer.getTextRenderer().append(getValue(), new SimpleTextAttributes(Font.PLAIN, UIUtil.getTreeForeground()));
      renderer.getTextRenderer().setIcon(Icons.LIBRARY_ICON);
    }

    public String toString() {
      return getValue();
    }
  }

  // Changes only direct children of the root; callers run dataChanged afterwards to revalidate.
  private void setAllChecked(boolean checked) {
    final Enumeration enumeration = ((DefaultMutableTreeNode)myTree.getModel().getRoot()).children();
    while (enumeration.hasMoreElements()) {
      final Object o = enumeration.nextElement();
      if (o instanceof CheckedTreeNode) {
        ((CheckedTreeNode)o).setChecked(checked);
      }
    }
  }

  // True when at least one data source row differs from the target state, so the action is
  // disabled once all rows match, and also when the tree is empty.
  private boolean canSetAllChecked(boolean checked) {
    final Enumeration enumeration = ((DefaultMutableTreeNode)myTree.getModel().getRoot()).children();
    while (enumeration.hasMoreElements()) {
      final Object o = enumeration.nextElement();
      if (o instanceof CheckedTreeNode && ((CheckedTreeNode)o).isChecked() != checked) {
        return true;
      }
    }
    return false;
  }

  private class MySelectAllAction extends AnAction {
    private final boolean mySelectAll;

    public MySelectAllAction(final String title, final Icon icon, boolean selectAll) {
      super(title, title, icon);
      mySelectAll = selectAll;
    }

    public void actionPerformed(AnActionEvent e) {
      setAllChecked(mySelectAll);
      // Revalidates after the bulk change, because checked state decides which names are checked.
      dataChanged();
    }

    @Override
    public void update(AnActionEvent e) {
      e.getPresentation().setEnabled(canSetAllChecked(mySelectAll));
    }
  }

  @NonNls private static final String HELP_ID = "reference.tools.datasource.import";

  protected void doHelpAction() {
    HelpManager.getInstance().invokeHelp(HELP_ID);
  }

  // Label on the left through the text renderer, value on the right through myValueRenderer; each
  // MyNode fills both parts in customizeRenderer.
  private static class MyCellRenderer extends CheckboxTreeBase.CheckboxTreeCellRendererBase {
    final ColoredTreeCellRenderer myValueRenderer = new ColoredTreeCellRenderer() {
      public void customizeCellRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      }
    };

    private MyCellRenderer() {
      myValueRenderer.setOpaque(getTextRenderer().isOpaque());
      add(myValueRenderer, BorderLayout.EAST);
    }

    public void customizeRenderer(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
      // Called so that the value part is cleared before the node appends its text, and always
      // drawn as unselected and unfocused.
      myValueRenderer.getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
      if (value instanceof MyNode) {
        ((MyNode)value).customizeRenderer(this);
      }

    }
  }

  // Reuses the renderer layout but puts a combo box where the value renderer was; editing is
  // delegated to a DefaultCellEditor, whose value reaches the model's valueForPathChanged.
  private static class MyCellEditor extends MyCellRenderer implements TreeCellEditor {
    final DefaultCellEditor myValueEditor;
    final JTree myTree;

    private MyCellEditor(JTree tree) {
      myTree = tree;
      myValueEditor = new DefaultCellEditor(new JComboBox()) {
        @Override
        public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
          // Safe to cast only because isCellEditable admits nothing but MyNode values.
          final MyNode node = (MyNode)value;
          final JComboBox combo = (JComboBox)getComponent();
          combo.setBorder(BorderFactory.createLineBorder(tree.getForeground()));

          final DefaultComboBoxModel model = ((DefaultComboBoxModel)combo.getModel());
          // One combo is shared by all rows, so its variants are cleared and refilled for each
          // edit.
          model.removeAllElements();
          for (String s : (Iterable<String>)node.getValueVariants()) {
            model.addElement(s);
          }
          // The current value is selected even when it is not among the variants; an editable
          // combo then shows it as typed text.
          combo.setSelectedItem(node.getValue());
          combo.setEditable(!node.areVariantsFixed());
          if (combo.isEditable()) {
            ((JTextField)(combo.getEditor().getEditorComponent())).setColumns(30);
          }
          return combo;
        }
      };
      remove(myValueRenderer);
      add(myValueEditor.getComponent(), BorderLayout.EAST);
      // Editing needs a double click; isCellEditable compares the click count with this number.
      myValueEditor.setClickCountToStart(2);
    }

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
      setBackground(tree.getBackground());
      setFont(tree.getFont());
      // Draws the label part as the renderer would, so the row keeps its label while the combo
      // replaces the value.
      getTreeCellRendererComponent(tree, value, false, expanded, leaf, row, false);
      myValueEditor.getTreeCellEditorComponent(tree, value, isSelected, expanded, leaf, row);
      // The combo's contents and width change with every row, so the layout is recomputed.
      revalidate();
      return this;
    }

    public Object getCellEditorValue() {
      return myValueEditor.getCellEditorValue();
    }

    public boolean isCellEditable(final EventObject anEvent) {
      TreePath selection;
      if (anEvent instanceof MouseEvent) {
        final MouseEvent mouseEvent = (MouseEvent)anEvent;
        // Only the exact count starts editing; single clicks still select or toggle rows.
        if (mouseEvent.getClickCount() != myValueEditor.getClickCountToStart()) return false;
        selection = myTree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
      }
      else {
        selection = myTree.getSelectionPath();
      }

      final Object o = selection == null ? null : selection.getLastPathComponent();
      // Among the node types only StringDescriptor reports itself editable, so data source and
      // library rows never open an editor.
      if (o instanceof MyNode && ((MyNode) o).isEditable()) return true;

      return false;
    }

    public boolean shouldSelectCell(EventObject anEvent) {
      // Clicking to edit never changes the tree selection.
      return false;
    }

    public boolean stopCellEditing() {
      return myValueEditor.stopCellEditing();
    }

    public void cancelCellEditing() {
      myValueEditor.cancelCellEditing();
    }

    public void addCellEditorListener(CellEditorListener l) {
      myValueEditor.addCellEditorListener(l);
    }

    public void removeCellEditorListener(CellEditorListener l) {
      myValueEditor.removeCellEditorListener(l);
    }
  }
}
