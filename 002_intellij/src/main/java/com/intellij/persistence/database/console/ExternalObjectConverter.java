package com.intellij.persistence.database.console;

import com.intellij.persistence.run.TabularDataHandler;
import java.io.File;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

/**
 * Converts values read from a result set, and the files chosen for BLOB and CLOB values.
 */
public class ExternalObjectConverter {
  private final SimpleDateFormat myDateFormat = new SimpleDateFormat("yyyy-MM-dd");
  private final SimpleDateFormat myTimeFormat = new SimpleDateFormat("HH:mm:ss");
  private final SimpleDateFormat myTimestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

  public SimpleDateFormat getDateFormat() {
    return myDateFormat;
  }

  public SimpleDateFormat getTimeFormat() {
    return myTimeFormat;
  }

  public SimpleDateFormat getTimestampFormat() {
    return myTimestampFormat;
  }

  /**
   * The value as the result table keeps it: large objects are read out (text, bytes) while the result set is open.
   */
  public Object objectToObject(Object o, TabularDataHandler.Column column) {
    try {
      if (o instanceof Clob) {
        return ((Clob)o).getSubString(1, (int)((Clob)o).length());
      }
      if (o instanceof Blob) {
        return ((Blob)o).getBytes(1, (int)((Blob)o).length());
      }
    }
    catch (SQLException e) {
      return e.getMessage();
    }
    return o;
  }

  /**
   * A file whose bytes become a BLOB value.
   */
  public static class FileBlobInfo {
    public final File file;

    public FileBlobInfo(File file) {
      this.file = file;
    }
  }

  /**
   * A file whose text, in the charset, becomes a CLOB value.
   */
  public static class FileClobInfo {
    public final File file;
    public final String charset;

    public FileClobInfo(File file, String charset) {
      this.file = file;
      this.charset = charset;
    }
  }
}
