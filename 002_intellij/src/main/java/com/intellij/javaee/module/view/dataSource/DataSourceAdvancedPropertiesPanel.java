package com.intellij.javaee.module.view.dataSource;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.TableSpeedSearch;
import com.intellij.ui.TableUtil;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.table.TableView;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.ColumnInfo;
import com.intellij.util.ui.ComboBoxCellEditor;
import com.intellij.util.ui.ListTableModel;
import com.intellij.util.ui.UIUtil;
import com.intellij.util.ui.update.Activatable;
import com.intellij.util.ui.update.UiNotifyConnector;

import gnu.trove.THashMap;
import gnu.trove.THashSet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class DataSourceAdvancedPropertiesPanel {
  private JPanel myPanel;
  private TableView<DriverPropertyInfo> myAdvancedPropertiesTable;
  private JTextArea myPropertyDescriptionArea;

  private final DataSourcePropertiesDialog myDialog;
  private final Map<String, String/*may be null*/> myAdvancedValuesMap = new THashMap<String, String>();
  private final List<DriverPropertyInfo> myUserProperties = new ArrayList<DriverPropertyInfo>();
  private static final String USER_DEFINED_DESCRIPTION = "user defined";
  private String myPropertiesDriverName;

  public DataSourceAdvancedPropertiesPanel(DataSourcePropertiesDialog dialog) {
    $$$setupUI$$$();
    myDialog = dialog;

    new UiNotifyConnector(myAdvancedPropertiesTable, new Activatable() {
      public void showNotify() {
        refreshAdvancedProperties();
      }

      public void hideNotify() {
      }
    });

    myAdvancedPropertiesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent e) {
        if (e.getValueIsAdjusting()) return;
        int index = myAdvancedPropertiesTable.getSelectionModel().getLeadSelectionIndex();
        if (index < 0) {
          myPropertyDescriptionArea.setText("");
        }
        else {
          DriverPropertyInfo info = myAdvancedPropertiesTable.getListTableModel().getItems().get(myAdvancedPropertiesTable.convertRowIndexToModel(index));
          myPropertyDescriptionArea.setText(info.description);
        }
        myPropertyDescriptionArea.setCaretPosition(0);
      }
    });
    Map<String, String> driverProperties = myDialog.getTempDataSource().getDriverProperties();
    for (String name : driverProperties.keySet()) {
      addUserDefinedProperty(name, driverProperties.get(name), true);
    }

    ensureNewPropertyPresent();
  }

  private DriverPropertyInfo addUserDefinedProperty(String name, String value, boolean changed) {
    DriverPropertyInfo info = new DriverPropertyInfo(name, value);
    info.description = USER_DEFINED_DESCRIPTION;
    myUserProperties.add(info);
    if (changed) {
      myAdvancedValuesMap.put(info.name, info.value);
    }
    return info;
  }

  public JPanel getComponent() {
    return myPanel;
  }

  private void refreshAdvancedProperties() {
    myDialog.saveData(myDialog.getTempDataSource());

    final boolean emptyDriver = StringUtil.isEmptyOrSpaces(myDialog.getTempDataSource().getDriverClass());

    myAdvancedPropertiesTable.getEmptyText().setText(emptyDriver ? "No Properties" : "Loading Properties");
    if (emptyDriver) {
      myAdvancedPropertiesTable.getListTableModel().setItems(new ArrayList<DriverPropertyInfo>(myUserProperties));
    }
    myAdvancedPropertiesTable.revalidate();
    myAdvancedPropertiesTable.repaint();

    if (emptyDriver) return;
    if (Comparing.equal(myPropertiesDriverName, myDialog.getTempDataSource().getDriverClass())) return;

    myPropertiesDriverName = myDialog.getTempDataSource().getDriverClass();

    final ModalityState state = ModalityState.current();
    ApplicationManager.getApplication().executeOnPooledThread(new Runnable() {
      public void run() {
        final ArrayList<DriverPropertyInfo> rows = new ArrayList<DriverPropertyInfo>();
        final Ref<Exception> exRef = Ref.create(null);
        try {
          final Driver driver = myDialog.getTempDataSource().getDriver(myDialog.getProject());
          final DriverPropertyInfo[] props = driver.getPropertyInfo(myDialog.getTempDataSource().getUrl(), new Properties());
          for (DriverPropertyInfo prop : props) {
            if ("user".equalsIgnoreCase(prop.name) ||
                "password".equalsIgnoreCase(prop.name) ||
                "host".equalsIgnoreCase(prop.name) ||
                "port".equalsIgnoreCase(prop.name)) continue;
            rows.add(prop);
          }
        }
        catch (Exception e) {
          exRef.set(e);
        }
        finally {
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              if (!Comparing.equal(myPropertiesDriverName, myDialog.getTempDataSource().getDriverClass())) {
                return;
              }
              myAdvancedPropertiesTable.getEmptyText().setText(exRef.isNull() ? "No Properties Found" : "Error Requesting Properties from the Database Driver");
              THashSet<String> names = new THashSet<String>();
              for (DriverPropertyInfo row : rows) {
                names.add(row.name);
              }
              for (DriverPropertyInfo property : myUserProperties) {
                if (!names.contains(property.name)) {
                  rows.add(property);
                }
              }
              myAdvancedPropertiesTable.getListTableModel().setItems(rows);
              if (!exRef.isNull()) {
                myDialog.showErrorNotification(exRef.get(), myPanel);
              }
            }
          }, state);
          myDialog.getTempDataSource().releaseDriver(myDialog.getProject());
        }
      }
    });
  }

  private void createUIComponents() {
    myAdvancedPropertiesTable = new TableView<DriverPropertyInfo>();
    new TableSpeedSearch(myAdvancedPropertiesTable);

    final Comparator<DriverPropertyInfo> comparator = new Comparator<DriverPropertyInfo>() {
      public int compare(DriverPropertyInfo o1, DriverPropertyInfo o2) {
        // user defined in the end
        if (o1.description == USER_DEFINED_DESCRIPTION && o2.description != USER_DEFINED_DESCRIPTION) return 1;
        if (o2.description == USER_DEFINED_DESCRIPTION && o1.description != USER_DEFINED_DESCRIPTION) return -1;
        if (StringUtil.isEmpty(o1.name) && !StringUtil.isEmpty(o2.name)) return 1;
        if (StringUtil.isEmpty(o2.name) && !StringUtil.isEmpty(o1.name)) return -1;
        return Comparing.compare(o1.name.toLowerCase(), o2.name.toLowerCase());
      }
    };
    final TableCellRenderer renderer = new DefaultTableCellRenderer() {
      public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component result = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        DriverPropertyInfo property = myAdvancedPropertiesTable.getListTableModel().getItems().get(
          myAdvancedPropertiesTable.convertRowIndexToModel(row));
        String newValue = myAdvancedValuesMap.get(property.name);
        result.setFont(result.getFont().deriveFont((newValue != null && !newValue.equals(property.value)) ? Font.BOLD : Font.PLAIN));
        if (StringUtil.isEmpty(property.name) && StringUtil.isEmpty(property.value)) {
          setText(column == 0 ? "<user defined>" : "<value>");
        }
        if (StringUtil.isEmpty(property.name)) {
          result.setForeground(UIUtil.getInactiveTextColor());
        }
        else if (property.description == USER_DEFINED_DESCRIPTION) {
          result.setForeground(Color.BLUE);
        }
        else {
          result.setForeground(UIUtil.getLabelForeground());
        }
        return result;
      }
    };
    myAdvancedPropertiesTable.setModel(new ListTableModel<DriverPropertyInfo>(new ColumnInfo[]{
      new ColumnInfo<DriverPropertyInfo, String>("Name") {
        public String valueOf(DriverPropertyInfo o) {
          return o.required ? o.name + " *" : o.name;
        }

        @Override
        public TableCellRenderer getRenderer(DriverPropertyInfo driverPropertyInfo) {
          return renderer;
        }

        public Comparator<DriverPropertyInfo> getComparator() {
          return comparator;
        }

        @Override
        public boolean isCellEditable(DriverPropertyInfo driverPropertyInfo) {
          return driverPropertyInfo.description == USER_DEFINED_DESCRIPTION;
        }

        @Override
        public void setValue(final DriverPropertyInfo driverPropertyInfo, String value) {
          String oldName = driverPropertyInfo.name;
          driverPropertyInfo.name = value;
          String oldValue = myAdvancedValuesMap.remove(oldName);
          // keep the value that was stored under the old name
          if (oldValue != null) {
            driverPropertyInfo.value = oldValue;
          }

          if (StringUtil.isEmpty(driverPropertyInfo.value) || StringUtil.isEmpty(value)) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              public void run() {
                int modelRow = myAdvancedPropertiesTable.getListTableModel().getItems().indexOf(driverPropertyInfo);
                if (modelRow < 0) return;
                int row = myAdvancedPropertiesTable.convertRowIndexToView(modelRow);
                TableUtil.editCellAt(myAdvancedPropertiesTable, row, 1);
              }
            });
          }
          ensureNewPropertyPresent();
        }
      },
      new ColumnInfo<DriverPropertyInfo, String>("Value") {
        public String valueOf(DriverPropertyInfo o) {
          String value = myAdvancedValuesMap.get(o.name);
          return value == null ? o.value : value;
        }

        @Override
        public boolean isCellEditable(DriverPropertyInfo driverPropertyInfo) {
          return true;
        }

        @Override
        public void setValue(DriverPropertyInfo driverPropertyInfo, String value) {
          if (driverPropertyInfo.description == USER_DEFINED_DESCRIPTION && !myAdvancedValuesMap.containsKey(driverPropertyInfo.name)) {
            driverPropertyInfo.value = value;
          }
          else if (Comparing.equal(driverPropertyInfo.value, value)) {
            myAdvancedValuesMap.remove(driverPropertyInfo.name);
          }
          else {
            myAdvancedValuesMap.put(driverPropertyInfo.name, value);
          }
          ensureNewPropertyPresent();
        }

        @Override
        public TableCellRenderer getRenderer(DriverPropertyInfo driverPropertyInfo) {
          return renderer;
        }

        @Override
        public TableCellEditor getEditor(final DriverPropertyInfo o) {
          if (o.choices == null || o.choices.length == 0) return null;
          return new ComboBoxCellEditor() {

            protected boolean isComboboxEditable() {
              return false;
            }

            protected List<String> getComboBoxItems() {
              return Arrays.asList(o.choices);
            }
          };
        }
      }
    }, new ArrayList<DriverPropertyInfo>(myUserProperties), -1));
  }

  private void ensureNewPropertyPresent() {
    ArrayList<DriverPropertyInfo> emptyProperties = new ArrayList<DriverPropertyInfo>();
    for (DriverPropertyInfo property : myUserProperties) {
      if (StringUtil.isEmpty(property.name) && StringUtil.isEmpty(property.value)) {
        emptyProperties.add(property);
      }
    }

    final List<DriverPropertyInfo> toRemove = emptyProperties.isEmpty() ? emptyProperties : emptyProperties.subList(0, emptyProperties.size() - 1);
    myUserProperties.removeAll(toRemove);
    ListTableModel<DriverPropertyInfo> model = myAdvancedPropertiesTable.getListTableModel();
    List<DriverPropertyInfo> items = model.getItems();

    if (!toRemove.isEmpty()) {
      final int row = Math.min(myAdvancedPropertiesTable.getSelectedRow(), model.getRowCount() - toRemove.size());
      for (DriverPropertyInfo aToRemove : toRemove) {
        model.removeRow(items.indexOf(aToRemove));
      }
      myAdvancedPropertiesTable.getSelectionModel().setSelectionInterval(row, row);
    }

    if (emptyProperties.isEmpty()) {
      final DriverPropertyInfo info = addUserDefinedProperty("", "", false);
      model.addRow(info);
      final Rectangle rect = myAdvancedPropertiesTable.getCellRect(model.getRowCount() - 1, 0, false);
      myAdvancedPropertiesTable.scrollRectToVisible(rect);
    }
  }

  public void saveData(LocalDataSource dataSource) {
    final Map<String, String> propertiesMap = dataSource.getDriverProperties();
    propertiesMap.clear();
    propertiesMap.putAll(myAdvancedValuesMap);

     for (DriverPropertyInfo property : myUserProperties) {
      if (!StringUtil.isEmpty(property.name) && !myAdvancedValuesMap.containsKey(property.name)) {
        propertiesMap.put(property.name, property.value);
      }
    }

  }

  /**
   * Method generated by IntelliJ IDEA GUI Designer
   * >>> IMPORTANT!! <<<
   * DO NOT edit this method OR call it in your code!
   *
   * @noinspection ALL
   */
  private void $$$setupUI$$$() {
    createUIComponents();
    myPanel = new JPanel();
    myPanel.setLayout(new GridLayoutManager(3, 1, new Insets(5, 5, 5, 5), -1, -1));
    final JScrollPane scrollPane1 = new JBScrollPane();
    myPanel.add(scrollPane1, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    scrollPane1.setViewportView(myAdvancedPropertiesTable);
    final JLabel label1 = new JLabel();
    label1.setText("Advanced connection properties:");
    myPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    final JBScrollPane scrollPane2 = new JBScrollPane();
    scrollPane2.setBorder(BorderFactory.createTitledBorder(null, "Description", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
    myPanel.add(scrollPane2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    myPropertyDescriptionArea = new JTextArea();
    myPropertyDescriptionArea.setRows(3);
    myPropertyDescriptionArea.setWrapStyleWord(true);
    myPropertyDescriptionArea.setLineWrap(true);
    myPropertyDescriptionArea.setEditable(false);
    scrollPane2.setViewportView(myPropertyDescriptionArea);
  }

  /**
   * @noinspection ALL
   */
  public JComponent $$$getRootComponent$$$() {
    return myPanel;
  }
}
