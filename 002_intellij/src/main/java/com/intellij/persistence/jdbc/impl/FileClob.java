package com.intellij.persistence.jdbc.impl;

import java.io.File;
import java.sql.SQLException;
import javax.sql.rowset.serial.SerialClob;

/**
 * A CLOB value read from a file in a charset.
 */
public class FileClob extends SerialClob {
  public FileClob(File file, String charset) throws SQLException {
    super(new char[0]);
    throw new UnsupportedOperationException("D10: the result table");
  }
}
