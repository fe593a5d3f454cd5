/*
 * Reads a file's bytes through FileBlob.read and decodes them with the named charset. It then
 * hands the characters to SerialClob, so the whole text is held in memory.
 */
package com.intellij.persistence.jdbc.impl;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import javax.sql.rowset.serial.SerialClob;

/**
 * A CLOB value read from a file in a charset.
 */
public class FileClob extends SerialClob {
  public FileClob(File file, String charset) throws SQLException {
    super(decode(FileBlob.read(file), charset));
  }

  private static char[] decode(byte[] bytes, String charset) throws SQLException {
    try {
      return new String(bytes, charset).toCharArray();
    }
    catch (UnsupportedEncodingException e) {
      // An unknown charset name surfaces as an SQLException whose cause is the encoding error.
      throw new SQLException(e);
    }
  }
}
