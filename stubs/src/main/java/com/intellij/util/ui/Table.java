// Stand-in for the IDE host platform: the host's plain table.
package com.intellij.util.ui;

import com.intellij.ui.table.JBTable;

public class Table extends JBTable {
}
