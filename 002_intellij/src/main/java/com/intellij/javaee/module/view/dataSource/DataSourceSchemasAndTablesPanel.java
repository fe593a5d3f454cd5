/*
 * Shows the database's schemas in a table where the user ticks which ones to scan for tables and
 * which of those to make default, above a table-pattern field. Each time the panel is shown,
 * refreshSchemas saves the dialog into its temporary data source, reads schema and catalog names
 * over JDBC on a pooled thread, and fills the table back on the UI thread. The three sets are
 * shared with the two MyColumnInfo columns, which read and write them directly as boxes are
 * ticked. saveData writes the pruned sets back as space-separated strings. Entries have the form
 * CATALOG.SCHEMA, CATALOG.* or *.SCHEMA, and a lone * means all.
 */
package com.intellij.javaee.module.view.dataSource;

import com.intellij.javaee.dataSource.SQLUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.ui.BooleanTableCellEditor;
import com.intellij.ui.BooleanTableCellRenderer;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import gnu.trove.THashSet;

import java.awt.Dimension;
import java.awt.Insets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.jetbrains.annotations.NonNls;

public class DataSourceSchemasAndTablesPanel {
  /**
   * Row value meaning every schema; it is added to each loaded list, and ticking it selects every
   * allowed row of that column.
   */
  @NonNls private static final String NULL_SCHEMA = "*";

  private final DataSourcePropertiesDialog myDialog;
  private FieldPanel myTablePattern;
  private JPanel myPanel;
  private TableView<String> mySchemasTable;
  /**
   * Driver class and URL of the last load, joined by '#'; null when nothing is loaded, which
   * forces the next refresh to query again.
   */
  private String mySavedUrl;
  /**
   * Upper-cased entries ticked in the Scan for Tables column; these are also the rows that may be
   * ticked in the Make Default column.
   */
  private Set<String> mySelectedSchemas = new THashSet<String>();
  private Set<String> myDefaultSchemas = new THashSet<String>();
  /**
   * Rows of the last load; it stays empty before any load and after one that yields no rows, and
   * while empty saveData does not filter by it.
   */
  private Set<String> myAllSchemas = new THashSet<String>();

  public DataSourceSchemasAndTablesPanel(DataSourcePropertiesDialog dialog) {
    // The generated layout must run first, since it creates myTablePattern and mySchemasTable,
    // which are used below.
    $$$setupUI$$$();
    myDialog = dialog;
    myTablePattern.setLabelText(DatabaseMessages.message("label.text.edit.datasources.table.pattern"));
    myTablePattern.setText(myDialog.getTempDataSource().getTablePattern());
    myTablePattern.createComponent();

    // refreshSchemas runs each time the panel is shown, so the driver and URL are re-read then.
    new UiNotifyConnector(myPanel, new Activatable.Adapter() {
      public void showNotify() {
        refreshSchemas();
      }
    });

    String schemas = myDialog.getTempDataSource().getSchemaName();
    if (schemas != null) {
      // Stored lists are upper-cased and split on any run of spaces or commas, so 'db.a, db.b'
      // gives DB.A and DB.B, matching the upper-cased table rows.
      mySelectedSchemas.addAll(Arrays.asList(schemas.toUpperCase().split("[\\s,]+")));
    }
    String defSchemas = myDialog.getTempDataSource().getDefaultSchemas();
    if (defSchemas != null) {
      myDefaultSchemas.addAll(Arrays.asList(defSchemas.toUpperCase().split("[\\s,]+")));
    }

    setupTableModel();
  }

  private void setupTableModel() {
    new TableSpeedSearch(mySchemasTable);

    mySchemasTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mySchemasTable.setCellSelectionEnabled(true);

    // The column order fixes the indexes 1 and 2 used by refreshSchemas. A row can be made default
    // only when it is ticked for scanning, since the third column's allowed set is the second
    // column's selected set.
    ColumnInfo[] columns = {
      new ColumnInfo<String,String>("Schemas") {
        public String valueOf(String s) {
          return s;
        }
      },
      new MyColumnInfo("Scan for Tables", myAllSchemas, mySelectedSchemas),
      new MyColumnInfo("Make Default", mySelectedSchemas, myDefaultSchemas)
    };
    mySchemasTable.setModel(new ListTableModel(columns));
  }

  final void refreshSchemas() {
    // Saving first makes the temporary data source reflect the dialog's current driver and URL
    // fields.
    myDialog.saveData(myDialog.getTempDataSource());
    boolean emptyProps = StringUtil.isEmptyOrSpaces(myDialog.getTempDataSource().getDriverClass()) ||
                         StringUtil.isEmptyOrSpaces(myDialog.getTempDataSource().getUrl());
    if (emptyProps) {
      mySchemasTable.getListTableModel().setItems(Collections.<String>emptyList());
      mySavedUrl = null;
    }
    mySchemasTable.getEmptyText().setText(emptyProps ? "No Schemas" : "Loading Schemas");
    mySchemasTable.revalidate();
    mySchemasTable.repaint();
    if (emptyProps) return;

    // The key is driver class and URL joined by "#". The database is queried again only when this
    // pair changes or the list was emptied.
    final String newSavedUrl = myDialog.getTempDataSource().getDriverClass() + "#" + myDialog.getTempDataSource().getUrl();
    if (Comparing.equal(mySavedUrl, newSavedUrl)) return;
    mySavedUrl = newSavedUrl;
    // Captured on the UI thread so the posted result runs in the dialog's modality instead of
    // waiting for the dialog to close.
    final ModalityState state = ModalityState.current();
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        final ArrayList<String> rows = new ArrayList<String>();
        final Ref<Exception> exRef = Ref.create(null);

        Connection connection = null;
        try {
          connection = myDialog.getTempDataSource().getConnection(myDialog.getProject());
          // With no connection, the finally block still posts an update, which shows an empty list
          // with 'No Schemas Found'.
          if (connection == null) return;

          THashSet<String> set = new THashSet<String>();
          ResultSet resultSet = connection.getMetaData().getSchemas();
          while (resultSet.next()) {
            String catalog = SQLUtil.getResultSetStringSafe(resultSet, "TABLE_CATALOG");
            String schema = SQLUtil.getResultSetStringSafe(resultSet, "TABLE_SCHEM");
            // Example: catalog db with schema public yields DB.* and DB.PUBLIC after upper-casing;
            // a schema with no catalog yields *.PUBLIC.
            if (StringUtil.isNotEmpty(catalog)) {
              set.add(catalog + ".*");
              if (StringUtil.isNotEmpty(schema)) {
                set.add(catalog + "." + schema);
              }
            }
            else if(StringUtil.isNotEmpty(schema)){
              set.add("*." + schema);
            }
          }
          resultSet.close();
          // For drivers that report no schemas, catalogs are read instead, and each becomes a
          // CATALOG.* row.
          if (set.isEmpty()) {
            resultSet = connection.getMetaData().getCatalogs();
            while (resultSet.next()) {
              String catalog = SQLUtil.getResultSetStringSafe(resultSet, "TABLE_CAT");
              if (StringUtil.isNotEmpty(catalog)) {
                set.add(catalog + ".*");
              }
            }
            resultSet.close();
          }

          for (String s : set) {
            rows.add(s.toUpperCase());
          }
          // * is added even when nothing was found, and it sorts first because '*' comes before
          // letters and digits.
          rows.add(NULL_SCHEMA);
          Collections.sort(rows);
        }
        catch (Exception e) {
          exRef.set(e);
        }
        finally {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              final String newSavedUrl = myDialog.getTempDataSource().getDriverClass() + "#" + myDialog.getTempDataSource().getUrl();
              // A load whose driver and URL no longer match the current key is discarded, because
              // a newer load has replaced it or the fields were emptied.
              if (!Comparing.equal(mySavedUrl, newSavedUrl)) return;

              mySchemasTable.getEmptyText().setText(exRef.isNull() ? "No Schemas Found" : "Error Loading Schemas from the Database");
              myAllSchemas.clear();
              myAllSchemas.addAll(rows);
              mySchemasTable.getListTableModel().setItems(rows);
              // The column indexes follow the order set in setupTableModel. Scan ticks are applied before
              // default ticks because the default column depends on them.
              addNecessaryOnes(mySelectedSchemas, 1);
              addNecessaryOnes(myDefaultSchemas, 2);
              if (!exRef.isNull()) {
                myDialog.showErrorNotification(exRef.get(), myPanel);
              }
            }
          }, state);
          // Runs after the UI update is posted, whether the load succeeded, failed or got no
          // connection.
          myDialog.getTempDataSource().releaseConnection(myDialog.getProject(), connection);
        }
      }
    });
  }

  /**
   * Re-ticks the stored entries that exist among the new rows by writing TRUE through the table
   * model, which hands the value to MyColumnInfo.setValue, so CATALOG.* and * entries also tick
   * their children. The set is copied to an array first because setValue adds to this same set
   * while it is being iterated.
   */
  private void addNecessaryOnes(Set<String> schemas, int columnIndex) {
    List<String> items = mySchemasTable.getListTableModel().getItems();
    for (String schema : ArrayUtil.toStringArray(schemas)) {
      int rowIndex = items.indexOf(schema);
      if (rowIndex >= 0) {
        mySchemasTable.getModel().setValueAt(Boolean.TRUE, rowIndex, columnIndex);
      }
    }
  }

  public JPanel getComponent() {
    return myPanel;
  }

  public void saveData(LocalDataSource dataSource) {
    // Scan entries keep * but defaults drop it; both are joined with single spaces, the form the
    // constructor parses back.
    dataSource.setSchemaName(StringUtil.join(removeUnnesessaryOnes(mySelectedSchemas, true), " "));
    dataSource.setDefaultSchemas(StringUtil.join(removeUnnesessaryOnes(myDefaultSchemas, false), " "));
    dataSource.setTablePattern(myTablePattern.getText());
  }

  /**
   * Prepares a set for storage: it optionally drops *, keeps only loaded rows when any are loaded,
   * sorts, and removes each entry already covered by an earlier one. Sorting puts * and CATALOG.*
   * before the entries they cover, since '*' sorts below letters and digits. Example: {DB.PUBLIC,
   * DB.*, OTHER.S} sorts to DB.*, DB.PUBLIC, OTHER.S and returns DB.*, OTHER.S.
   */
  private ArrayList<String> removeUnnesessaryOnes(Set<String> items, boolean allowAll) {
    ArrayList<String> selected = new ArrayList<String>(items);
    if (!allowAll) {
      selected.remove(NULL_SCHEMA);
    }
    if (!myAllSchemas.isEmpty()) {
      selected.retainAll(myAllSchemas);
    }
    Collections.sort(selected);
    int len = selected.size();
    for (int i = 1; i < len; ++i) {
      if (isPresent(selected.subList(0, i), selected.get(i))) {
        // After a removal the same index is checked again, because the next item has shifted into
        // it.
        selected.remove(i);
        len--;
        i--;
      }
    }
    return selected;
  }

  // covered either directly, by "*" or by a "CATALOG.*" entry
  private static boolean isPresent(Collection<String> alreadySelected, String catalogSchema) {
    if (alreadySelected.contains(catalogSchema) || alreadySelected.contains(NULL_SCHEMA)) return true;

    for (String s : alreadySelected) {
      // For CATALOG.* the prefix keeps the dot, so DB.* covers DB.PUBLIC but not DBX.PUBLIC.
      String prefix = s.endsWith(".*") ? s.substring(0, s.length() - 1) : null;
      if (prefix != null && catalogSchema.startsWith(prefix)) return true;
    }
    return false;
  }

  private void createUIComponents() {
    mySchemasTable = new TableView<String>();
  }

  /**
   * Builds a three-row grid: the instruction label, the scrolling schema table and the
   * table-pattern field. createUIComponents must run first so the table exists before it is placed
   * in the scroll pane.
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    JPanel panel = new JPanel();
    myPanel = panel;
    panel.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1, false, false));
    FieldPanel panel1 = new FieldPanel();
    myTablePattern = panel1;
    panel.add(panel1, new GridConstraints(2, 0, 1, 1, 0, 3, 3, 0, null, new Dimension(250, -1), null));
    JScrollPane pane = new JBScrollPane();
    panel.add(pane, new GridConstraints(1, 0, 1, 1, 0, 3, 3, 3, null, null, null));
    pane.setViewportView(mySchemasTable);
    JLabel label = new JLabel();
    label.setText("Choose Schemas to scan for tables and assign any of them as default:");
    panel.add(label, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
  }

  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }

  /**
   * A checkbox column in which a row is editable only if it is in the allowed set or is *; ticks
   * are stored in the selected set. Both sets belong to the panel, so edits show at once in the
   * other column and in saveData.
   */
  private class MyColumnInfo extends ColumnInfo<String,Boolean> {
    private final Set<String> myAllowedSchemas;
    /**
     * The set this column writes; it shadows the panel field of the same name and, for Make
     * Default, is myDefaultSchemas.
     */
    private final Set<String> mySelectedSchemas;
    private BooleanTableCellRenderer myRenderer = new BooleanTableCellRenderer();
    private BooleanTableCellEditor myEditor = new BooleanTableCellEditor();

    public MyColumnInfo(String name, Set<String> allowedSchemas, Set<String> selectedSchemas) {
      super(name);
      myAllowedSchemas = allowedSchemas;
      mySelectedSchemas = selectedSchemas;
    }

    public Boolean valueOf(String s) {
      // A row shows as ticked when it is editable and covered by the selection directly, by * or
      // by its CATALOG.* entry.
      return isCellEditable(s) && isPresent(mySelectedSchemas, s);
    }

    public boolean isCellEditable(String s) {
      return myAllowedSchemas.contains(s) || NULL_SCHEMA.equals(s);
    }

    public void setValue(String s, Boolean value) {
      // For CATALOG.* the prefix is CATALOG. and for * it is empty, so it matches every allowed
      // row; other rows have no prefix.
      String prefix = s.endsWith(".*") || NULL_SCHEMA.equals(s) ? s.substring(0, s.length() - 1) : null;
      if (Boolean.TRUE.equals(value)) {
        // Ticking a group also ticks each allowed row under it; for example, ticking DB.* adds
        // DB.PUBLIC when that row is allowed.
        mySelectedSchemas.add(s);
        if (prefix != null) {
          for (String schema : new ArrayList<String>(myAllowedSchemas)) {
            if (schema.startsWith(prefix)) {
              mySelectedSchemas.add(schema);
            }
          }
        }
      }
      else {
        // Unticking removes the row, *, the row's children if it is a group, and any CATALOG.*
        // group covering it, so no broader entry keeps it ticked. Example: unticking DB.PUBLIC
        // removes DB.PUBLIC, * and DB.*.
        mySelectedSchemas.remove(s);
        mySelectedSchemas.remove(NULL_SCHEMA);

        for (String schema : new ArrayList<String>(myAllowedSchemas)) {
          if (prefix != null && schema.startsWith(prefix) ||
              (schema.endsWith(".*") && s.startsWith(schema.substring(0, schema.length() - 1)))) {
            mySelectedSchemas.remove(schema);
          }
        }
      }

      mySchemasTable.revalidate();
      mySchemasTable.repaint();
    }

    public TableCellRenderer getRenderer(String s) {
      return myRenderer;
    }

    public TableCellEditor getEditor(String s) {
      return myEditor;
    }
  }
}
