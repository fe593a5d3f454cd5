/*
 * Reads a whole file into memory and hands the bytes to SerialBlob. read is shared with FileClob,
 * so both report an unreadable file the same way.
 */
package com.intellij.persistence.jdbc.impl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.sql.SQLException;
import javax.sql.rowset.serial.SerialBlob;

/**
 * A BLOB value read from a file.
 */
public class FileBlob extends SerialBlob {
  public FileBlob(File file) throws SQLException {
    super(read(file));
  }

  static byte[] read(File file) throws SQLException {
    try {
      return Files.readAllBytes(file.toPath());
    }
    catch (IOException e) {
      // Wraps the I/O failure in an SQLException that keeps the cause, so callers handle one
      // exception type.
      throw new SQLException("Cannot read " + file, e);
    }
  }
}
