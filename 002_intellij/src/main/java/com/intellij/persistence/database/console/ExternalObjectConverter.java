package com.intellij.persistence.database.console;

import com.intellij.persistence.run.TabularDataHandler;
import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Converts values read from a result set, and the files chosen for BLOB and CLOB values.
 */
public class ExternalObjectConverter {
  public SimpleDateFormat getDateFormat() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public SimpleDateFormat getTimeFormat() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public SimpleDateFormat getTimestampFormat() {
    throw new UnsupportedOperationException("D10: the result table");
  }

  public Object objectToObject(Object o, TabularDataHandler.Column column) {
    throw new UnsupportedOperationException("D10: the result table");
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
