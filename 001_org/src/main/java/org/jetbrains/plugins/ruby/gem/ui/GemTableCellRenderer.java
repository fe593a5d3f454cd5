package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.Function;

import javax.swing.table.DefaultTableCellRenderer;
import java.util.Collection;

/**
 * Shows a gem name as it is and a collection of versions separated by commas.
 */
public class GemTableCellRenderer extends DefaultTableCellRenderer {
  @SuppressWarnings("unchecked")
  protected void setValue(Object value) {
    super.setValue(value instanceof Collection ? StringUtil.join((Collection<Object>)value, new Function<Object, String>() {
      public String fun(Object o) {
        return String.valueOf(o);
      }
    }, ", ") : value);
  }
}
