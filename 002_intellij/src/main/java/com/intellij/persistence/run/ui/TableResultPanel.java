/*
 * Shows one page of a query result in a table: a row-number column at model position 0, then one
 * column per result column. A data accessor loads pages and reports back through a wrapper around
 * this panel. setColumns resets the page, addRow streams rows into reused slots, and
 * afterLastRowAdded trims leftovers and records the total. For editable accessors, cell edits, a
 * new inserted row and deletions go back to the accessor with the query text and absolute row
 * numbers, which are page start plus local index. Per-column params (visibility, filter, ordering)
 * live in one map and feed createTableQuery, which builds the select statement for a loaded
 * database table.
 */
package com.intellij.persistence.run.ui;

import com.intellij.codeInsight.hint.HintUtil;
import com.intellij.ide.CopyProvider;
import com.intellij.ide.DeleteProvider;
import com.intellij.javaee.dataSource.DataSource;
import com.intellij.javaee.dataSource.DatabaseTableData;
import com.intellij.javaee.dataSource.DatabaseTableFieldData;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.DataSink;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.ShortcutSet;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.actionSystem.TypeSafeDataProvider;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.diff.DiffColors;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.colors.EditorColorsListener;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;
import com.intellij.openapi.editor.ex.EditorSettingsExternalizable;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.ide.CopyPasteManager;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupAdapter;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.JDOMUtil;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.DatabaseMessages;
import com.intellij.persistence.database.DbImplUtil;
import com.intellij.persistence.database.psi.DbColumnElementImpl;
import com.intellij.persistence.run.DefaultValuesExtractor;
import com.intellij.persistence.run.EditableDataAccessor;
import com.intellij.persistence.run.TableTabularDataHandler;
import com.intellij.persistence.run.TabularDataAccessor;
import com.intellij.persistence.run.TabularDataHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.SpeedSearchBase;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.TableUtil;
import com.intellij.ui.awt.RelativePoint;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.TableView;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import gnu.trove.THashMap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.Future;

import javax.swing.DefaultRowSorter;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.text.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Besides rendering, the panel answers data requests in calcData: copy and delete providers, and
 * itself under TABLE_PANEL_KEY. The delete provider uses that key to find the panel again.
 */
public class TableResultPanel extends JPanel implements TypeSafeDataProvider, TabularDataHandler, Disposable {

  /**
   * Key under which calcData publishes this panel. MyDeleteProvider reads it from the DataContext
   * because it is static and has no panel reference of its own.
   */
  public static final DataKey<TableResultPanel> TABLE_PANEL_KEY = DataKey.create("TABLE_PANEL_KEY");

  static final Logger LOG = Logger.getInstance("com.intellij.persistence.run.TableResultPanel");
  /**
   * Query text passed to every accessor call (load, insert, update, delete). setColumns replaces
   * it, and setColumnParams regenerates it with createTableQuery.
   */
  private String myQueryText;

  private final MyTableView myTable;
  /**
   * Result columns in columnNum order. Model column i + 1 of the original column infos shows
   * myColumns[i], because model column 0 holds the row numbers.
   */
  private TabularDataHandler.Column[] myColumns;
  /**
   * Per-column visibility, filter and ordering. Entries are created lazily by onHeaderClicked or
   * setColumnEnabled, or merged in by setColumnParams, so a column may have no entry.
   */
  private final Map<TabularDataHandler.Column, FiltersAndOrderingDialog.Params> myParamsMap = new THashMap<TabularDataHandler.Column, FiltersAndOrderingDialog.Params>();
  private final List<Row> myRows;
  /**
   * Slot index for the rows of a load in progress. It is -1 when no load is streaming, which
   * isReady requires. setColumns sets it to 0, addRow advances it, and afterLastRowAdded puts it
   * back to -1.
   */
  private int myRowCounter = -1;
  /**
   * When true, the last element of myRows is a new row created by insertRow that the accessor has
   * not stored yet.
   */
  private boolean myInsertRowMode;
  /**
   * Set once a value has been written into the inserted row. The next selection change or the last
   * filled cell sends that row to insertData, and the flag is cleared.
   */
  private boolean myEditingInsertedRow;
  /**
   * Longest plain-text value seen per column in the current page. Its rowNum is the widest
   * expected row number. Both feed the preferred widths of the columns.
   */
  private Row myMaxValuesRow;
  private final ObjectUiFactory myUiFactory;
  private final TableCellRenderer myIndexCellRenderer;
  /**
   * Future of the last reload. reload asserts that it has finished before starting another.
   */
  private Future<?> myFuture;
  /**
   * Total row count reported by afterLastRowAdded. It is adjusted locally when rows are inserted
   * or deleted.
   */
  private int myTotal;
  /**
   * Absolute number of the first row on the page. The local index i corresponds to row pageStart +
   * i.
   */
  private int myPageStart;
  private int myPageEnd;
  private final TabularDataAccessor myDataLoader;
  private final ValuesExtractor myValuesExtractor;
  /**
   * Passed to the accessor as the callback target on every call, instead of the panel itself.
   */
  private TabularDataHandler myEDTSafeWrapper;
  /**
   * Table whose rows are browsed. Set by loadTableData and required by createTableQuery.
   */
  private DatabaseTableData myDatabaseTable;
  private int myPageSize;
  private EditorColorsScheme myColorsScheme;

  public TableResultPanel(@NotNull TabularDataAccessor dataLoader, @NotNull ValuesExtractor valuesExtractor) {
    super(new BorderLayout());

    myDataLoader = dataLoader;
    myValuesExtractor = valuesExtractor;
    myEDTSafeWrapper = TableTabularDataHandler.createEDTSafeWrapper(this);
    myRows = new ArrayList<Row>();
    myTable = new MyTableView();
    // Placeholder shown while the table is empty. afterLastRowAdded swaps it for the no-data text
    // when the total is 0.
    myTable.getEmptyText().setText(DatabaseMessages.message("table.result.data.loading"));
    myTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
    myTable.setCellSelectionEnabled(true);
    // Autoresize is off so the widths set by resizeTable are kept and a horizontal scrollbar
    // appears instead of squeezing columns.
    myTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);    
    myTable.setBackground(getBackground());
    myTable.setShowGrid(true);
    // Swing client property: typing on a selected cell does not start an editor by itself.
    myTable.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);

    // The scroll pane must exist before updateColors runs, because updateColors sets the
    // background of the table's parent viewport.
    final JScrollPane scrollPane = new MyScrollPane();
    scrollPane.getViewport().setBackground(getBackground());
    add(scrollPane, BorderLayout.CENTER);


    final EditorColorsManager colorsManager = EditorColorsManager.getInstance();
    // Runs before the font setup below, because it assigns myColorsScheme, which that code and the
    // row-number renderer read.
    updateColors(colorsManager.getGlobalScheme());
    // Registered with this panel as parent disposable, so the listener goes away when the panel is
    // disposed.
    colorsManager.addEditorColorsListener(new EditorColorsListener() {
      public void globalSchemeChange(EditorColorsScheme scheme) {
        updateColors(scheme);
      }
    }, this);

    myIndexCellRenderer = createIndexCellRenderer();
    myUiFactory = new ObjectUiFactory(this);

    // Only editable accessors need this: when the selection moves while the inserted row has
    // pending values, that row is committed.
    if (myDataLoader instanceof EditableDataAccessor) {
      myTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
        @Override
        public void valueChanged(final ListSelectionEvent e) {
          if (myEditingInsertedRow) {
            myEditingInsertedRow = false;
            // e.getLastIndex() is a view index, so it is converted before the bounds check. The
            // row sent is always the last one, where insertRow put the new row.
            if (myTable.convertRowIndexToModel(e.getLastIndex()) < getRowCount()) {
              ((EditableDataAccessor)myDataLoader).insertData(myQueryText, getPageStart(),
                                                              myRows.get(getRowCount() - 1).values, myEDTSafeWrapper, new ActionCallback.Done());
            }
          }
        }
      });
    }

    // The handler registers its action on the table in its constructor, so the instance needs no
    // field.
    new MyTooltipHandler(this);

    new TableSpeedSearch(myTable).setComparator(new SpeedSearchBase.SpeedSearchComparator(false));

    // Column widths depend on the viewport width, so they are recomputed each time the panel
    // becomes visible.
    Disposer.register(this, new UiNotifyConnector(this, new Activatable() {
      @Override
      public void showNotify() {
        resizeTable();          
      }

      @Override
      public void hideNotify() {
      }
    }));

    final Font font = myColorsScheme.getFont(EditorFontType.PLAIN);
    myTable.setFont(font);
    // Row height is the font's line height plus the row margin, so rows fit the editor font.
    myTable.setRowHeight(myTable.getFontMetrics(font).getHeight() + myTable.getRowMargin());
    myTable.setEnableAntialiasing(true);

    // Cells in view column 0, the row-number column, are excluded from cell selection.
    TableUtil.configureAllowedCellSelection(myTable, new Condition<Point>() {
      @Override
      public boolean value(Point point) {
        return point.x != 0;
      }
    });

    myTable.getColumnModel().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      @Override
      public void valueChanged(ListSelectionEvent e) {
        myTable.revalidate();    
        myTable.repaint();
      }
    });
  }

  /**
   * Uses the scheme's default foreground, background and indent-guide color, and falls back to the
   * table UI defaults when the scheme gives null. The viewport gets the same background so the
   * area below the last row matches.
   */
  private void updateColors(EditorColorsScheme scheme) {
    myColorsScheme = scheme;
    Color fg = ObjectUtils.chooseNotNull(scheme.getDefaultForeground(), UIUtil.getTableForeground());
    Color bg = ObjectUtils.chooseNotNull(scheme.getDefaultBackground(), UIUtil.getTableBackground());
    myTable.setForeground(fg);
    myTable.setBackground(bg);
    Color gridColor = ObjectUtils.chooseNotNull(scheme.getColor(EditorColors.INDENT_GUIDE_COLOR), UIUtil.getTableGridColor());
    myTable.setGridColor(gridColor);
    myTable.revalidate();
    myTable.getParent().setBackground(bg);
  }

  /**
   * The displayed number is getPageStart() + view row, not the cell value: with page start 101,
   * the first visible row shows 101 whatever the sort order. When unselected, the pending inserted
   * row gets the diff-inserted stripe color and other rows get header colors.
   */
  private DefaultTableCellRenderer createIndexCellRenderer() {
    return new DefaultTableCellRenderer() {

      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        super.getTableCellRendererComponent(table, getPageStart() + row, isSelected, hasFocus, row, column);
        if (!isSelected) {
          boolean newRow = isInsertRowMode() && table.convertRowIndexToModel(row) == table.getRowCount() - 1;
          if (newRow) {
            final TextAttributes attributes = myColorsScheme.getAttributes(DiffColors.DIFF_INSERTED);
            setBackground(attributes.getErrorStripeColor());
          }
          else {
            setBackground(table.getTableHeader().getBackground());    
          }
          setForeground(table.getTableHeader().getForeground());
        }
        setHorizontalAlignment(LEFT);
        return this;
      }
    };
  }

  public EditorColorsScheme getColorsScheme() {
    return myColorsScheme;
  }

  public TableView<Row> getTable() {
    return myTable;
  }

  /**
   * Resets the page counters before rows arrive. The max-values row starts with "m" in every
   * column and with row number firstRowNum + page size; for example 1 + 100 gives 101 for the
   * width estimate.
   */
  public void setColumns(String queryText, Column[] columns, int firstRowNum) {
    myTable.getEmptyText().setText(DatabaseMessages.message("table.result.data.loading"));
    myTotal = 0;
    myPageStart = 1;
    myPageEnd = 0;
    myRowCounter = 0;
    setInsertRowMode(false);
    myMaxValuesRow = new Row(firstRowNum + myPageSize, new String[columns.length]);
    Arrays.fill(myMaxValuesRow.values, StringUtil.repeatSymbol('m', 1));

    // Same query, same columns and a model that already has the row-number column plus one per
    // column: the existing rows and model stay, and addRow overwrites their slots.
    if (Comparing.equal(queryText, myQueryText) && Arrays.equals(columns, myColumns) && myTable.getListTableModel().getOriginalColumnInfos().length == myColumns.length + 1) {
      return;
    }
    
    myRows.clear();

    myQueryText = queryText;
    // When a database table is loaded and the result reports no columns, the previous columns are
    // kept.
    myColumns = myDatabaseTable != null && columns.length == 0 ? myColumns : columns;
    
    final ColumnInfo[] columnInfos = new ColumnInfo[columns.length + 1];
    columnInfos[0] = createIndexColumnInfo();

    for (Column column : columns) {
      // Infos are placed by columnNum + 1, so columnNum is expected to be a distinct index below
      // columns.length.
      columnInfos[column.columnNum + 1] = createColumnInfo(column);
    }

    // With sortsOnUpdates off, the rows that addRow replaces are not re-sorted on each setItems.
    myTable.setModel(new FilteredListTableModel(columnInfos, myRows, -1));
    ((DefaultRowSorter)myTable.getRowSorter()).setSortsOnUpdates(false);
  }

  /**
   * Leaving insert mode also drops the pending-edit flag, so no stale insert is sent later.
   */
  private void setInsertRowMode(boolean insertRowMode) {
    myInsertRowMode = insertRowMode;
    if (!insertRowMode) {
      myEditingInsertedRow = false;
    }
  }

  public Map<TabularDataHandler.Column, FiltersAndOrderingDialog.Params> getColumnParams() {
    return myParamsMap;
  }

  public TabularDataHandler.Column[] getColumns() {
    return myColumns;
  }

  public DatabaseTableData getDatabaseTable() {
    return myDatabaseTable;
  }

  public TabularDataAccessor getDataLoader() {
    return myDataLoader;
  }

  public ValuesExtractor getValuesExtractor() {
    return myValuesExtractor;
  }

  /**
   * Row-number column: values and sorting use Row.rowNum. Its width is the width of the max-values
   * row number plus a space, so a page ending at row 1000 is sized for "1000 ".
   */
  private ColumnInfo<Row, Integer> createIndexColumnInfo() {
    final Comparator<Row> comparator = new Comparator<Row>() {
      @Override
      public int compare(Row o1, Row o2) {
        return o1.rowNum - o2.rowNum;
      }
    };

    return new ColumnInfo<Row, Integer>(" ") {
      public Integer valueOf(Row o) {
        return o.rowNum;
      }

      @Override
      public TableCellRenderer getRenderer(Row row) {
        return myIndexCellRenderer;
      }

      @Override
      public int getWidth(JTable table) {
        return getFontMetrics(table.getFont()).stringWidth(myMaxValuesRow.rowNum + " "); 
      }

      @Override
      public Comparator<Row> getComparator() {
        return comparator;
      }
    };
  }

  /**
   * Builds a column info for one result column. Renderer, editor and comparator are created once
   * and shared by all rows. For DATE, TIME and TIMESTAMP (guessed from the column) the header
   * shows the converter's pattern after the name. The tooltip shows name and type.
   */
  private ColumnInfo<Row, ?> createColumnInfo(final Column column) {
    int jdbcType = DefaultValuesExtractor.guessJdbcType(column);
    SimpleDateFormat dateFormat =
      jdbcType == Types.DATE ? myValuesExtractor.getConverter().getDateFormat() : jdbcType == Types.TIME ? myValuesExtractor.getConverter().getTimeFormat() :
                                                                                jdbcType == Types.TIMESTAMP ? myValuesExtractor.getConverter().getTimestampFormat() : null;
    final String shortTitle = dateFormat == null ? "<html><b>" + column.name + "</b></html>" : "<html><b>" + column.name + "</b> (" + dateFormat.toPattern() + ")</html>";
    final String longTitle = "<html><b>" + column.name + "</b>: " + column.type + "</html>";
    final TableCellRenderer renderer = myUiFactory.createRenderer(column);
    final TableCellEditor editor = myUiFactory.createEditor(column);
    final Comparator<Object> comparator = myUiFactory.createComparator(column);

    return new ColumnInfo<Row, Object>(shortTitle) {

      public Icon getIcon() {
        final DatabaseTableFieldData field = getDatabaseColumn(column);
        return field == null ? null : DbColumnElementImpl.getIcon(field);
      }

      public Comparator<Row> getComparator() {
        return new Comparator<Row>() {
          @Override
          public int compare(Row o1, Row o2) {
            return comparator.compare(valueOf(o1), valueOf(o2));
          }
        };
      }

      public Object valueOf(Row o) {
        return o.values[column.columnNum];
      }

      // Preferred width comes from the longest value seen, cut to 40 characters: a 55-character
      // value contributes only its first 40.
      public String getPreferredStringValue() {
        final String maxString = (String)myMaxValuesRow.values[column.columnNum];
        return maxString.length() > 40? maxString.substring(0, 40) : maxString;
      }

      public int getAdditionalWidth() {
        return 5;
      }

      public String getTooltipText() {
        return longTitle;
      }

      @Override
      public TableCellRenderer getRenderer(final Row row) {
        return renderer;
      }

      @Override
      public boolean isCellEditable(final Row row) {
        // A cell is editable only when this column has an editor and the accessor is an editable
        // one that reports itself editable.
        return editor != null && myDataLoader instanceof EditableDataAccessor && ((EditableDataAccessor)myDataLoader).isEditable();
      }

      @Override
      public TableCellEditor getEditor(final Row o) {
        return editor;
      }

      // Sends the edit to the accessor unless nothing changed. Writing into the pending inserted
      // row stores the value locally, and the insert is held back while any value is still null:
      // with 3 columns, filling the first two only moves the editor on, and filling the last one
      // sends insertData. A normal edit sends updateData with the absolute row number and 1-based
      // column number columnNum + 1.
      @Override
      public void setValue(final Row row, Object value) {
        boolean dontCall = DbImplUtil.valuesEqual(value, valueOf(row));

        if (myInsertRowMode && row == myRows.get(getRowCount() - 1)) {
          myEditingInsertedRow = true;
          row.values[column.columnNum] = value;
          dontCall = ArrayUtil.find(row.values, null) != -1;
        }

        if (dontCall) {
          // Deferred to the event queue so the current edit finishes first. columnNum + 1 is this
          // column's index among the original infos, and editCellInRowBelow then moves to the next
          // column in insert mode.
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              if (myInsertRowMode) {
                editCellInRowBelow(row, column.columnNum + 1);
              }
            }
          });
        }
        else {
          if (myEditingInsertedRow) {
            myEditingInsertedRow = false;
            ((EditableDataAccessor) myDataLoader).insertData(myQueryText, getPageStart(), row.values, myEDTSafeWrapper, new ActionCallback.Done());
          }
          else {
            ((EditableDataAccessor)myDataLoader).updateData(myQueryText, row.rowNum, column.columnNum + 1, value, myEDTSafeWrapper,
                                                            new ActionCallback.Done());
          }
        }
      }
    };
  }

  /**
   * Looks the column up by name in the loaded table. Returns null when no table is loaded or no
   * field matches.
   */
  @Nullable
  public DatabaseTableFieldData getDatabaseColumn(Column column) {
    return myDatabaseTable == null ? null : myDatabaseTable.findColumnByName(column.name);
  }

  /**
   * The first row of a load sets the page start, and each row moves the page end. Rows go into
   * existing slots while they last, then are appended, so a new page reuses the old list without
   * clearing it. A value at least as long as the current maximum replaces it, so a later
   * equal-length value wins.
   */
  public void addRow(Row row) {
    myPageEnd = row.rowNum;
    if (myRowCounter == 0) {
      myPageStart = row.rowNum;
    }
    if (myRowCounter < getRowCount()) {
      myRows.set(myRowCounter, row);
    } else {
      myRows.add(row);
    }
    myRowCounter++;

    for (int i = 0; i < myMaxValuesRow.values.length; i++) {
      String newVal = myValuesExtractor.getPlainValue(myColumns[i], row);
      if (newVal != null && newVal.length() >= ((String)myMaxValuesRow.values[i]).length()) {
        myMaxValuesRow.values[i] = newVal;
      }
    }

    // setItems replaces the model rows. The selection is saved and restored around it, clamped to
    // the new row count.
    final Pair<int[], int[]> state = storeSelection(myTable);
    myTable.getListTableModel().setItems(myRows);
    restoreSelection(myTable, state);
  }

  /**
   * Finishes a load. The row number used for the width estimate becomes the page end, and any
   * slots beyond the rows received are removed: a 100-row page followed by a 30-row page leaves
   * myRowCounter at 30 and removes 70 rows. Resetting the counter to -1 makes isReady true once
   * the future is done.
   */
  public void afterLastRowAdded(int total) {
    myMaxValuesRow = new Row(getPageEnd(), myMaxValuesRow.values);
    if (myRowCounter < getRowCount()) {
      while (myRowCounter < getRowCount()) {
        myRows.remove(getRowCount() - 1);
      }
      final Pair<int[], int[]> state = storeSelection(myTable);
      myTable.getListTableModel().setItems(myRows);
      restoreSelection(myTable, state);
    }
    myRowCounter = -1;
    myTotal = total;
    if (myTotal == 0) {
      myTable.getEmptyText().setText(DatabaseMessages.message("table.result.no.data.available"));
      myTable.revalidate();
      myTable.repaint();
    }
    resizeTable();
  }

  /**
   * The row argument is an absolute row number, and the total drops even when that row is off the
   * page. pageEnd + 1 is accepted so a pending inserted row past the loaded page can be removed.
   * With page start 101, row 105 removes local index 4.
   */
  public void rowDeleted(int row) {
    myTotal--;
    if (row < getPageStart() || row > getPageEnd() + 1) return;
    final int index = row - getPageStart();
    if (index == -1) {
      return;
    }
    // Deleting the pending inserted row ends insert mode.
    if (myInsertRowMode && index == getRowCount() - 1) {
      setInsertRowMode(false);
    }
    myRows.remove(index);
    final Pair<int[], int[]> state = storeSelection(myTable);
    myTable.getListTableModel().setItems(myRows);
    restoreSelection(myTable, state);
  }

  /**
   * Replaces the row at local index rowNum - pageStart. Then it moves the editor on, treating col
   * as an index among the original column infos.
   */
  public void rowUpdated(final Row row, final int col) {
    final int index = row.rowNum - getPageStart();
    if (index >= 0 && index < getRowCount()) {
      myRows.set(index, row);
      final Pair<int[], int[]> state = storeSelection(myTable);
      myTable.getListTableModel().setItems(myRows);
      restoreSelection(myTable, state);
      editCellInRowBelow(row, col);
    }
  }

  /**
   * If a new row is already pending, its editor is stopped and the row is sent to insertData.
   * insertRow runs again once that callback is done.
   */
  public void insertRow() {
    if (isInsertRowMode()) {
      TableUtil.stopEditing(myTable);

      ActionCallback callback = new ActionCallback();
      ((EditableDataAccessor)myDataLoader).insertData(myQueryText, getPageStart(), myRows.get(getRowCount() - 1).values, myEDTSafeWrapper, callback);
      callback.doWhenDone(new Runnable() {
        @Override
        public void run() {
          insertRow();    
        }
      });
      return;
    }

    // The blank row counts toward the total until it is stored or deleted.
    myTotal++;
    // A blank row whose number is one past the last row of the page, with every value null;
    // editing starts in column 1 because column 0 is the index.
    myRows.add(new Row(getPageStart() + getRowCount(), new Object[myColumns.length]));
    myTable.getListTableModel().setItems(myRows);

    final int selection = myTable.convertRowIndexToView(getRowCount() - 1);
    myTable.getSelectionModel().setSelectionInterval(selection, selection);
    myTable.getColumnModel().getSelectionModel().setSelectionInterval(1, 1);
    TableUtil.scrollSelectionToVisible(myTable);
    // Insert mode is set before editing starts, because setValue and the row-number renderer both
    // check it.
    setInsertRowMode(true);
    TableUtil.editCellAt(myTable, selection, 1);
  }

  /**
   * Acts only if the row is still selected. col is an original column index, turned into a view
   * index through its position among the enabled infos. Outside insert mode the editor moves to
   * the same column in the next row; in insert mode it moves to the next column in the same row.
   * scrollTo takes absolute numbers, so local index i is passed as pageStart + i.
   */
  private void editCellInRowBelow(Row row, int col) {
    if (ArrayUtil.indexOf(toModel(myTable.getSelectedRows(), true), row.rowNum - getPageStart()) < 0) return;

    col = myTable.convertColumnIndexToView(
      ArrayUtil.indexOf(myTable.getListTableModel().getColumnInfos(), myTable.getListTableModel().getOriginalColumnInfos()[col]));
    int index = myTable.convertRowIndexToView(row.rowNum - getPageStart());

    if (!myInsertRowMode) {
      if (index + 1 < getRowCount() && col < myTable.getColumnCount()) {
        scrollTo(getPageStart() + index + 1, col);
        TableUtil.editCellAt(myTable, index + 1, col);
      }
    }
    else {
      if (col < myColumns.length && col < myTable.getColumnCount() - 1) {
        scrollTo(getPageStart() + index, col + 1);
        TableUtil.editCellAt(myTable, index, col + 1);
      }
    }
  }

  private static Pair<int[], int[]> storeSelection(JTable table) {
    return Pair.create(table.getSelectedRows(), table.getSelectedColumns());
  }      

  /**
   * Pairs selected rows with selected columns by position, repeating the last entry of the shorter
   * array, and clamps each to the model's last row and column. Rows {2,3,4} with columns {1}
   * select (2,1), (3,1), (4,1). Nothing happens if either array is empty.
   */
  private static void restoreSelection(JTable table, Pair<int[], int[]> state) {
    final int[] rows = state.first;
    final int[] columns = state.second;

    final int maxRow = table.getModel().getRowCount() - 1;
    final int maxCol = table.getModel().getColumnCount() - 1;

    final int maxRowSelected = rows.length - 1;
    final int maxColSelected = columns.length - 1;

    if (maxRowSelected < 0 || maxColSelected < 0) return;
    
                                                         
    table.clearSelection();
    for (int i = 0; i < Math.max(rows.length, columns.length); i++) {
      final int row = Math.min(rows[Math.min(i, maxRowSelected)], maxRow);
      final int col = Math.min(columns[Math.min(i, maxColSelected)], maxCol);
      table.getSelectionModel().addSelectionInterval(row, row);    
      table.getColumnModel().getSelectionModel().addSelectionInterval(col, col);
    }
  }

  /**
   * Inclusive count: a page from 101 to 200 gives 100. Right after setColumns (start 1, end 0) it
   * gives 0.
   */
  public int getCurrentPageSize() {
    return myPageEnd - myPageStart + 1;
  }

  public int getRowCount() {
    return myRows.size();
  }

  public int getTotal() {
    return myTotal;
  }

  public int getPageStart() {
    return myPageStart;
  }

  public int getPageEnd() {
    return myPageEnd;
  }

  public void setPageSize(int pageSize) {
    myPageSize = pageSize;
  }

  public int getPageSize() {
    return myPageSize;
  }

  public Object convertObject(Object o, Column column) {
    return myValuesExtractor.getConverter().objectToObject(o, column);
  }

  /**
   * Converts the indices in place and returns the same array, so callers must not reuse the
   * original view indices.
   */
  public int[] toModel(int[] idx, boolean rows) {
    for (int i = 0; i < idx.length; i++) {
      idx[i] = rows ? myTable.convertRowIndexToModel(idx[i]) : myTable.convertColumnIndexToModel(idx[i]);
    }
    return idx;
  }

  /**
   * Turns the selection into text. A single cell gives its plain value, or the absolute row number
   * for the row-number column. Original column indices are shifted down by one to index myColumns,
   * so original column 3 reads myColumns[2]. Several cells go to extractValues with the selected
   * rows, or with every row when none is selected.
   */
  private String extractTableValues() {
    final int[] rows = toModel(myTable.getSelectedRows(), true);
    final int[] columns = toModel(myTable.getSelectedColumns(), false);
    // Model columns are among the enabled ones; the values extractor counts all of them.
    for (int i = 0; i < columns.length; i++) {
      columns[i] = ArrayUtil.find(myTable.getListTableModel().getOriginalColumnInfos(), myTable.getListTableModel().getColumnInfos()[columns[i]]);
    }

    if (rows.length == 1 && columns.length == 1) {
      final Row row = myRows.get(rows[0]);
      return columns[0] == 0? String.valueOf(rows[0] + getPageStart()) : myValuesExtractor.getPlainValue(myColumns[columns[0] - 1], row);
    }

    final List<Row> selection;
    if (rows.length != 0) {
      selection = new ArrayList<Row>(rows.length);
      for (final int row : rows) {
        selection.add(myRows.get(row));
      }
    }
    else {
      selection = myRows;
    }
    final StringBuilder sb = new StringBuilder();
    myValuesExtractor.extractValues(sb, myColumns, selection, false, columns);
    return sb.toString();
  }

  /**
   * The parent is the viewport, and without it there is no width to fit. Each data column gets the
   * widest plain text of the first 50 rows, with null measured as "m", plus one "m". This is
   * capped at half the viewport width and never below the current preferred width. With an
   * 800-pixel viewport, a 520-pixel value yields a width of max(preferred, 400). The minimum width
   * of data columns equals the row-number column's width.
   */
  public void resizeTable() {
    final Container parent = myTable.getParent(); // viewport
    if (parent == null) return;
       
    myTable.updateColumnSizes();

       
    final FontMetrics metrics = getFontMetrics(getFont());
    final int spacer = metrics.stringWidth("m");
    final Dimension size = parent.getSize();

    final TableColumnModel columnModel = myTable.getColumnModel();
    final int count = columnModel.getColumnCount();
    final int idxColumnWidth = count == 0 ? 0 : columnModel.getColumn(0).getWidth();
    final int maxWidth = count == 0 ? 0 : size.width / 2;

    final int itemCount = Math.min(getRowCount(), 50);
    for (int i = 1; i < count; i++) {
      TableColumn column = columnModel.getColumn(i);


      int neededWidth = 0;
      for (int j = 0; j < itemCount; j++) {
        final Row item = myRows.get(j);
        String text = myValuesExtractor.getPlainValue(myColumns[i - 1], item);
        neededWidth = Math.max(neededWidth, metrics.stringWidth(text == null ? "m" : text));
      }
      neededWidth += spacer;
      int newWidth = Math.max(column.getPreferredWidth(), Math.min(neededWidth, maxWidth));

      column.setMinWidth(idxColumnWidth);
      column.setMaxWidth(Integer.MAX_VALUE);
      column.setPreferredWidth(newWidth);
    }
    // With no columns the table takes the viewport's size so the empty text has room. Otherwise
    // null lets the table compute its own size.
    myTable.setPreferredSize(count == 0 ? size : null);
    myTable.doLayout();
  }

  /**
   * The copy provider puts the text of extractTableValues on the clipboard and is always enabled.
   * A new delete provider is returned on each request.
   */
  public void calcData(final DataKey key, final DataSink sink) {
    if (PlatformDataKeys.COPY_PROVIDER.equals(key)) {
      sink.put(PlatformDataKeys.COPY_PROVIDER, new CopyProvider() {
        public void performCopy(DataContext dataContext) {
          CopyPasteManager.getInstance().setContents(new StringSelection(extractTableValues()));
        }

        public boolean isCopyEnabled(DataContext dataContext) {
          return true;
        }

        public boolean isCopyVisible(DataContext dataContext) {
          return true;
        }
      });
    }
    else if (PlatformDataKeys.DELETE_ELEMENT_PROVIDER.equals(key)) {
      sink.put(PlatformDataKeys.DELETE_ELEMENT_PROVIDER, new MyDeleteProvider());
    }
    else if (TABLE_PANEL_KEY.equals(key)) {
      sink.put(TABLE_PANEL_KEY, this);
    }
  }

  /**
   * Asks for confirmation with the number of selected rows. A pending inserted row in the
   * selection is only removed locally through rowDeleted and is not sent to the accessor. The
   * remaining local indices become absolute and sorted: with page start 101 and selection {0, 2,
   * 5}, where 5 is the new row, the accessor receives {101, 103}.
   */
  private static class MyDeleteProvider implements DeleteProvider {
    public void deleteElement(DataContext dataContext) {
      final TableResultPanel panel = TABLE_PANEL_KEY.getData(dataContext);
      if (panel == null) return;

      int[] rows = panel.toModel(panel.getTable().getSelectedRows(), true);
      if (Messages.showOkCancelDialog(panel, DatabaseMessages.message("table.result.confirm.delete.message", rows.length),
                                      DatabaseMessages.message("table.result.confirm.delete.title"),
                                      Messages.getQuestionIcon()) != Messages.OK) {
        return;
      }

      final int newIdx;
      int[] dbRows = rows;
      if (panel.isInsertRowMode() && (newIdx = ArrayUtil.indexOf(rows, panel.getRowCount() - 1)) > -1) {
        panel.rowDeleted(panel.getPageStart() + panel.getRowCount() - 1);
        dbRows = ArrayUtil.remove(rows, newIdx);
      }
      for (int i = 0, length = dbRows.length; i < length; i++) {
        dbRows[i] += panel.getPageStart();
      }
      if (dbRows.length > 0) {
        Arrays.sort(dbRows);
        ((EditableDataAccessor)panel.getDataLoader()).deleteData(panel.getQueryText(), dbRows, panel.getEDTSafeWrapper(), new ActionCallback.Done());
      }
    }

    /**
     * Deletion is offered only for editable accessors, only when no load is running, and only with
     * at least one selected row.
     */
    public boolean canDeleteElement(DataContext dataContext) {
      final TableResultPanel panel = TABLE_PANEL_KEY.getData(dataContext);
      return panel != null &&
             panel.getDataLoader() instanceof EditableDataAccessor &&
             panel.isReady() && panel.getTable().getSelectedRowCount() > 0;
    }
  }

  /**
   * Only one load may run at a time. Callers chain work on the returned callback, which the
   * accessor completes.
   */
  public ActionCallback reload(int startIndex, boolean forward) {
    assert myFuture == null || myFuture.isDone();
    ActionCallback callback = new ActionCallback();
    myFuture = myDataLoader.loadData(myQueryText, startIndex, forward, myEDTSafeWrapper, callback);
    return callback;
  }

  /**
   * Ready means no rows are streaming in and the last load future, if any, has finished.
   */
  public boolean isReady() {
    return myRowCounter == -1 && (myFuture == null || myFuture.isDone());
  }

  public boolean isInsertRowMode() {
    return myInsertRowMode;
  }

  /**
   * Listeners and popups registered with this panel as parent are disposed by Disposer, so nothing
   * is left to release here.
   */
  public void dispose() {
  }

  public TabularDataHandler getEDTSafeWrapper() {
    return myEDTSafeWrapper;
  }

  /**
   * The table must be set before createTableQuery runs, since the query is built from it.
   */
  public void loadTableData(DatabaseTableData table, int start) {
    myDatabaseTable = table;
    myDataLoader.loadData(createTableQuery(), start, true, myEDTSafeWrapper, new ActionCallback.Done());
  }

  /**
   * The table reference is built first and then prefixed, so catalog empty, schema s and table t
   * give "select s.t.* from s.t", with each identifier passed through quoteIdentifierIfNeeded.
   * Enabled params add their non-blank filters joined by where/and. When a filter does not mention
   * its column's name, the name is put in front: filter "> 5" on column age becomes "where age >
   * 5". The absolute value of a non-zero order is the 1-based position of that column in the
   * order-by list.
   */
  private String createTableQuery() {
    DataSource dataSource = myDatabaseTable.getDataSource();
    LOG.assertTrue(dataSource != null);
    StringBuilder sb = new StringBuilder();
    final String catalog = myDatabaseTable.getCatalog();
    final String schema = myDatabaseTable.getSchema();

    if (!StringUtil.isEmpty(catalog)) {
      sb.append(dataSource.quoteIdentifierIfNeeded(catalog)).append(".");
    }
    if (!StringUtil.isEmpty(schema)) {
      sb.append(dataSource.quoteIdentifierIfNeeded(schema)).append(".");
    }
    String tableReference = dataSource.quoteIdentifierIfNeeded(myDatabaseTable.getName());
    sb.append(tableReference);
    sb.insert(0, "select " + sb.toString() + ".* from ");

    if (myColumns != null) {
      final Column[] orderedColumns = new Column[myColumns.length];
      boolean first = true;
      for (Column column : myColumns) {
        final FiltersAndOrderingDialog.Params params = myParamsMap.get(column);
        if (params != null && params.enabled) {
          if (params.filter != null && !StringUtil.isEmptyOrSpaces(params.filter)) {
            if (first) {
              sb.append(" where");
              first = false;
            }
            else {
              sb.append(" and");
            }
            sb.append(" ");
            if (!params.filter.contains(column.name)) {
              sb.append(dataSource.quoteIdentifierIfNeeded(column.name)).append(" ");     
            }
            sb.append(params.filter);
          }

          if (params.order != 0) {
            orderedColumns[Math.abs(params.order) - 1] = column;
          }
        }
      }

      first = true;
      for (Column column : orderedColumns) {
        if (column != null) {
          if (first) {
            sb.append(" order by");
            first = false;
          }
          else {
            sb.append(", ");
          }
          // Negative order sorts ascending, positive sorts descending.
          sb.append(" ").append(dataSource.quoteIdentifierIfNeeded(column.name)).append(" ").append(myParamsMap.get(column).order < 0 ? " asc" : " desc");
        }
      }
    }

    return sb.toString();
  }

  /**
   * Absolute number of the first selected row, or the page start when nothing is selected.
   */
  public int getCurrentRow() {
    final int[] rows = toModel(myTable.getSelectedRows(), true);
    return getPageStart() + (rows.length == 0? 0 : rows[0]);
  }

  /**
   * Model index of the first selected column, or 0 when none is selected.
   */
  public int getCurrentColumn() {
    final int[] cols = toModel(myTable.getSelectedColumns(), false);
    return cols.length== 0? 0 : cols[0];
  }

  /**
   * row is absolute: local index = row - pageStart. The row is clamped to the total. A row on the
   * current page, or the pending inserted row at pageEnd + 1, is selected at once. Otherwise a
   * page is loaded starting half a page earlier: with 100-row pages, row 350 reloads from 300, and
   * after the load the local index is computed against the new page start. If that page starts at
   * 300, the local index is 50.
   */
  public void scrollTo(int row, int col) {
    if (myTotal == 0) {
      return;
    }
    final Pair<int[], int[]> target = Pair.create(new int[]{Math.min(row - 1, myTotal - 1)}, new int[]{Math.min(col, myColumns.length + 1)});
    final Runnable runnable = new Runnable() {
      public void run() {
        // The pending-edit flag is cleared while the selection changes, so the selection listener
        // does not send the inserted row. It is restored afterwards.
        boolean wasEditingInsertedRow = myEditingInsertedRow;
        myEditingInsertedRow = false;
        myTable.getSelectionModel().clearSelection();
        for (int i = 0, firstLength = target.first.length; i < firstLength; i++) {
          target.first[i] -= getPageStart() - 1; // convert to local row
        }
        restoreSelection(myTable, target);
        TableUtil.scrollSelectionToVisible(myTable);
        myEditingInsertedRow = wasEditingInsertedRow;
      }
    };
    if (myEditingInsertedRow && row == getPageEnd() + 1 ||
        target.first[0] + 1 >= getPageStart() && target.first[0] + 1 <= getPageEnd()) {
      // prevent reload      
      runnable.run();
    }
    else {
      reload(Math.max(0, row - getCurrentPageSize() / 2), true).doWhenDone(runnable);
    }
  }

  public String getQueryText() {
    return myQueryText;
  }

  /**
   * Binds a Show Value action to the QuickJavaDoc shortcut on the table. It shows the selection's
   * text in a popup centered on the selected cell. At most one popup is kept: a new one cancels
   * the old one, and closing clears the field.
   */
  private class MyTooltipHandler {
    private JBPopup myCurrentPopup;

    public MyTooltipHandler(Disposable parent) {
      final ShortcutSet shortcutSet = ActionManager.getInstance().getAction("QuickJavaDoc").getShortcutSet();
      new AnAction("Show Value") {
        public void actionPerformed(AnActionEvent e) {
          final int column = myTable.getSelectedColumn();
          final int row = myTable.getSelectedRow();
          if (column == -1 || row == -1) {
            return;
          }

          final String value = extractTableValues();
          final Rectangle rect = myTable.getCellRect(row, column, true);
          if (myCurrentPopup != null) {
            myCurrentPopup.cancel();
          }
          myCurrentPopup = showPopup(value, new Point(((int)(rect.getX() + rect.getWidth()/2.0)), (int)(rect.getY() + rect.getHeight()/2.0)));
          Disposer.register(parent, myCurrentPopup);
        }
      }.registerCustomShortcutSet(shortcutSet, myTable);
    }

    /**
     * Each line is legalized and XML-escaped, and lines are joined with <br> inside pre/code.
     * StringTokenizer skips empty tokens, so "a\n\nb" shows two lines with no blank one between.
     */
    public String getHtmlValue(final String value) {
      if (value == null) {
        return "";
      }

      final StringBuffer sb = new StringBuffer();
      sb.append("<pre><code>");
      StringTokenizer tokenizer = new StringTokenizer(value, "\n");
      while (tokenizer.hasMoreTokens()) {
        final String each = tokenizer.nextToken();
        sb.append(StringUtil.escapeXml(JDOMUtil.legalizeText(each)));
        sb.append("<br>");
      }
      sb.append("</code></pre>");

      return UIUtil.toHtml(sb.toString(), 0);
    }

    public JBPopup showPopup(String value, Point point) {
      final JComponent content = createContent(value);
      final JBPopup popup = JBPopupFactory.getInstance().createComponentPopupBuilder(content, content)
        .setMovable(true)
        .setResizable(true)
        .setCancelOnClickOutside(true)
        .setTitle(DatabaseMessages.message("title.value.view"))
        .setCancelKeyEnabled(true)
        .addListener(new JBPopupAdapter() {
          @Override
          public void onClosed(LightweightWindowEvent event) {
            myCurrentPopup = null;
          }
        })
        .createPopup();
      popup.show(new RelativePoint(myTable, point));
      return popup;
    }

    /**
     * The viewport is always 500 pixels wide. Its height is the HTML laid out at 500x300 plus
     * insets and a horizontal scrollbar's height, clamped between 45 and 300. An unsized pane is
     * first given 500x300 so the view has a size to lay out.
     */
    private JComponent createContent(final String value) {
      final JScrollPane scrollPane = ScrollPaneFactory.createScrollPane();

      final JEditorPane editorPane = new JEditorPane("text/html", getHtmlValue(value)) {
        @Override
        public Dimension getPreferredScrollableViewportSize() {
          if (getWidth() == 0 || getHeight() == 0) {
            setSize(500, 300);
          }
          final Insets ins = getInsets();
          final View rootView = getUI().getRootView(this);
          rootView.setSize(500, 300);
          int prefHeight = (int)rootView.getPreferredSpan(View.Y_AXIS) + ins.bottom + ins.top +
                           scrollPane.getHorizontalScrollBar().getMaximumSize().height;
          prefHeight = Math.max(3 * 15, Math.min(300, prefHeight));
          return new Dimension(500, prefHeight);
        }
      };

      editorPane.setBackground(HintUtil.INFORMATION_COLOR);
      scrollPane.setViewportView(editorPane);
      scrollPane.setBorder(null);
      editorPane.setBorder(null);
  
      scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

      return scrollPane;
    }
  }

  /**
   * Header popup entry for one column, labelled with the column name. It reads visibility from the
   * params map, so an entry must exist there before the menu is shown.
   */
  private class MyToggleAction extends ToggleAction implements DumbAware {
    private final int myIndex;

    public MyToggleAction(int index) {
      super(myColumns[index].name);
      myIndex = index;
    }

    public boolean isSelected(AnActionEvent e) {
      return myParamsMap.get(myColumns[myIndex]).enabled;
    }

    public void setSelected(AnActionEvent e, boolean state) {
      setColumnEnabled(myIndex, state);
    }
  }

  /**
   * Header mouse events are turned into a myColumns index: view column to model column, then to
   * its position among the original infos, minus one. The row-number column therefore gives -1.
   */
  private class MyTableView extends TableView<Row> {

    public MyTableView() {
      // Starts with an empty model. setColumns installs the real one.
      super(new FilteredListTableModel(ColumnInfo.EMPTY_ARRAY));
      final JTableHeader tableHeader = getTableHeader();
      if (tableHeader != null) {
        tableHeader.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(MouseEvent e) {
            processEvent(e);
          }

          @Override
          public void mousePressed(MouseEvent e) {
            processEvent(e);
          }

          @Override
          public void mouseReleased(MouseEvent e) {
            processEvent(e);
          }

          private void processEvent(MouseEvent e) {
            final int column = convertColumnIndexToModel(tableHeader.columnAtPoint(e.getPoint()));
            if (column < 0) return; // no column under the cursor
            final int index = ArrayUtil.find(myTable.getListTableModel().getOriginalColumnInfos(), myTable.getListTableModel().getColumnInfos()[column]);
            onHeaderClicked(index - 1, e);
          }
        });
      }
    }

    /**
     * Every model installed in the shown code is a FilteredListTableModel, so the cast holds.
     */
    public FilteredListTableModel<Row> getListTableModel() {
      return (FilteredListTableModel)super.getListTableModel();
    }

    private void onHeaderClicked(final int column, MouseEvent e) {
      // A single middle click hides the column. Press, release and
      // click are all routed here because platforms raise the popup trigger on different events.
      if (e.getID() == MouseEvent.MOUSE_CLICKED && e.getButton() == MouseEvent.BUTTON2 && e.getClickCount() == 1) {
        if (column >= 0) {
          setColumnEnabled(column, false);
        }
      }
      else if (e.isPopupTrigger()) {
        // Lists every column, hidden ones included, so a hidden column can be shown again. Missing
        // params entries are created first because MyToggleAction reads them.
        DefaultActionGroup actions = new DefaultActionGroup("", true);
        for (int i = 0, myColumnsLength = myColumns.length; i < myColumnsLength; i++) {
          if (!myParamsMap.containsKey(myColumns[i])) {
            myParamsMap.put(myColumns[i], new FiltersAndOrderingDialog.Params());
          }
          actions.add(new MyToggleAction(i));
        }

        ActionManager.getInstance().createActionPopupMenu("unknown", actions).getComponent().show(e.getComponent(), e.getX(), e.getY());
      }
    }

  }

  /**
   * index is a myColumns index, and its original info is at index + 1: index 0 toggles infos[1].
   */
  public void setColumnEnabled(int index, boolean state) {
    // A column gets its params entry here if the header popup has not made one. Visibility is
    // changed only while the model holds the index column plus one per column.
    if (!myParamsMap.containsKey(myColumns[index])) {
      myParamsMap.put(myColumns[index], new FiltersAndOrderingDialog.Params());
    }
    myParamsMap.get(myColumns[index]).enabled = state;
    ColumnInfo[] infos = myTable.getListTableModel().getOriginalColumnInfos();
    if (infos.length == myColumns.length + 1) {
      myTable.getListTableModel().setColumnEnabled(infos[index + 1], state);
      myTable.updateColumnSizes();
      revalidate();
      repaint();
    }
  }


  public void showPropertiesDialog() {
    throw new AssertionError("not supposed to be called");
  }

  /**
   * Merges the params and regenerates the query from the loaded table, so myDatabaseTable must be
   * set. If the query text changed, the page is reloaded from its current start and visibility is
   * applied afterwards. Otherwise visibility is applied at once.
   */
  public void setColumnParams(Map<Column, FiltersAndOrderingDialog.Params> params) {
    myParamsMap.putAll(params);
    final Runnable runnable = new Runnable() {
      public void run() {
        ColumnInfo[] infos = myTable.getListTableModel().getOriginalColumnInfos();
        if (infos.length == myColumns.length + 1) {
          for (int i = 0; i < myColumns.length; i++) {
            myTable.getListTableModel().setColumnEnabled(infos[i + 1], myParamsMap.get(myColumns[i]).enabled);
          }
          myTable.updateColumnSizes();
          revalidate();
          repaint();
        }
      }
    };
    String prevQuery = myQueryText;
    myQueryText = createTableQuery();
    if (!Comparing.equal(myQueryText, prevQuery)) {
      reload(getPageStart(), true).doWhenDone(runnable);   
    }
    else {
      runnable.run();
    }
  }

  /**
   * When wheel font change is enabled and the event is a font-size gesture, the table and header
   * fonts change by the wheel rotation (12 with rotation 1 becomes 13). Row height and column
   * sizes are then recomputed. Other wheel events scroll as usual.
   */
  private class MyScrollPane extends JBScrollPane {
    public MyScrollPane() {
      super(myTable);
    }

    @Override
    protected void processMouseWheelEvent(MouseWheelEvent e) {
      if (EditorSettingsExternalizable.getInstance().isWheelFontChangeEnabled() && EditorImpl.isChangeFontSize(e)) {
        float fontSize = myTable.getFont().getSize() + e.getWheelRotation();
        float headerFontSize = myTable.getTableHeader().getFont().getSize() + e.getWheelRotation();
        myTable.setFont(myTable.getFont().deriveFont(fontSize));
        myTable.getTableHeader().setFont(myTable.getTableHeader().getFont().deriveFont(headerFontSize));
        myTable.setRowHeight(myTable.getFontMetrics(myTable.getFont()).getHeight() + myTable.getRowMargin());
        myTable.updateColumnSizes();
      }
      else {
        super.processMouseWheelEvent(e);
      }
    }
  }
}
