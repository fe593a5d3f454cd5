package com.intellij.persistence.jdbc.impl;

import java.io.File;
import java.sql.SQLException;
import javax.sql.rowset.serial.SerialBlob;

/**
 * A BLOB value read from a file.
 */
public class FileBlob extends SerialBlob {
  public FileBlob(File file) throws SQLException {
    super(new byte[0]);
    throw new UnsupportedOperationException("D10: the result table");
  }
}
