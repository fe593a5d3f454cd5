/*
 * Holds the gem table's rows, each a list of gems packed by GemUtil.getPackedGems, and tracks
 * edits against a snapshot taken at reset. Edits go through add, remove and edit. add rebuilds
 * every row from the flattened gem list, so new versions merge into existing rows. isModified,
 * getAddedGems and getRemovedGems compare the current gems with that snapshot. The content
 * provider supplies the snapshot and is swapped through setContentProvider.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.table.AbstractTableModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemUtil;
import org.jetbrains.plugins.ruby.gem.ui.provider.EmptyGemProvider;
import org.jetbrains.plugins.ruby.gem.ui.provider.GemTableContentProvider;

/**
 * A table of gems, a row per gem name: its name and its versions, newest first. It starts from the
 * gems of its content provider and keeps the changes made since, until reset.
 */
public class GemTableModel extends AbstractTableModel {
  /**
   * Each row list is assumed non-empty: getGem, getValueAt and the remove methods read element 0.
   */
  private final List<List<GemInfo>> myRows = new ArrayList<List<GemInfo>>();
  private GemTableContentProvider myProvider = EmptyGemProvider.EMPTY_GEM_PROVIDER;
  /**
   * Snapshot of all gems as of the last reset; it is compared against the current rows.
   */
  private List<GemInfo> myOriginalGems = new ArrayList<GemInfo>();

  public int getRowCount() {
    return myRows.size();
  }

  public int getColumnCount() {
    return 2;
  }

  public String getColumnName(int column) {
    return column == 0 ? "Gem" : "Versions";
  }

  public Class<?> getColumnClass(int column) {
    return column == 0 ? String.class : Collection.class;
  }

  public Object getValueAt(int row, int column) {
    final List<GemInfo> versions = myRows.get(row);
    if (column == 0) {
      return versions.get(0).getName();
    }
    // The versions column yields a Collection of version strings, which matches getColumnClass.
    final List<String> result = new ArrayList<String>();
    for (GemInfo gem : versions) {
      result.add(gem.getVersion());
    }
    return result;
  }

  public GemInfo getGem(int row) {
    return myRows.get(row).get(0);
  }

  public List<GemInfo> getGemVersions(int row) {
    return myRows.get(row);
  }

  public GemInfo[] getFirstGems() {
    final GemInfo[] result = new GemInfo[myRows.size()];
    for (int i = 0; i < result.length; i++) {
      result[i] = getGem(i);
    }
    return result;
  }

  public List<GemInfo> getAllGems() {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    for (List<GemInfo> versions : myRows) {
      result.addAll(versions);
    }
    return result;
  }

  /**
   * A table without changes shows the new provider's gems at once.
   */
  public void setContentProvider(GemTableContentProvider provider) {
    // Modification is measured before the provider changes, because reset would otherwise discard
    // the edits.
    final boolean modified = isModified();
    myProvider = provider;
    if (!modified) {
      reset();
    }
  }

  /**
   * Drops the changes: the table shows the provider's gems.
   */
  public void reset() {
    setGems(myProvider.getGems());
    // The snapshot is taken from the packed rows, not from the provider, so later comparisons see
    // the same content.
    myOriginalGems = getAllGems();
  }

  public boolean isModified() {
    // Sets ignore order and duplicates. Removing a gem and adding it back therefore counts as
    // unchanged.
    return !new HashSet<GemInfo>(myOriginalGems).equals(new HashSet<GemInfo>(getAllGems()));
  }

  public List<GemInfo> getAddedGems() {
    final List<GemInfo> result = getAllGems();
    // removeAll matches by GemInfo.equals. Only gems absent from the snapshot remain.
    result.removeAll(myOriginalGems);
    return result;
  }

  public List<GemInfo> getRemovedGems() {
    final List<GemInfo> result = new ArrayList<GemInfo>(myOriginalGems);
    result.removeAll(getAllGems());
    return result;
  }

  public List<GemInfo> getInvalidGems(Sdk sdk) {
    return GemUiUtil.getInvalidEntries(sdk, myRows);
  }

  public boolean hasUpdatableGems(Sdk sdk) {
    return GemUiUtil.hasUpdatableGems(sdk, myRows);
  }

  public void add(Collection<GemInfo> gems) {
    // Re-packing the whole list through setGems puts the new gems into the row of their name
    // instead of appending rows.
    final List<GemInfo> all = getAllGems();
    all.addAll(gems);
    setGems(all);
  }

  /**
   * Removes the row of that gem name; its versions.
   */
  public Collection<GemInfo> remove(String name) {
    for (List<GemInfo> versions : myRows) {
      if (versions.get(0).getName().equals(name)) {
        // The method returns right after removing, so the for-each loop never advances over the
        // changed list.
        myRows.remove(versions);
        fireTableDataChanged();
        return versions;
      }
    }
    // An unknown name yields an empty list, so edit still adds the new versions.
    return new ArrayList<GemInfo>();
  }

  public void remove(int[] rows) {
    // Rows are collected before any removal. Removing one at a time would shift the later indices.
    final List<List<GemInfo>> removed = new ArrayList<List<GemInfo>>();
    for (int row : rows) {
      removed.add(myRows.get(row));
    }
    myRows.removeAll(removed);
    fireTableDataChanged();
  }

  /**
   * The versions of the gem's row become those given.
   */
  public void edit(GemInfo gem, Collection<GemInfo> versions) {
    remove(gem.getName());
    add(versions);
  }

  private void setGems(Collection<GemInfo> gems) {
    myRows.clear();
    myRows.addAll(GemUtil.getPackedGems(gems));
    fireTableDataChanged();
  }
}
