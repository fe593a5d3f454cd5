package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.diagnostic.Logger;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads an rcov data file: per file a line with its path, a line with its number of lines, then a line per line
 * with the coverage type and the hits, such as "COVERED 2".
 */
public class RCovDeserializationService {
  private static final Logger LOG = Logger.getInstance(RCovDeserializationService.class.getName());

  private RCovDeserializationService() {
  }

  /**
   * The files' data, or null when the file cannot be read.
   */
  @Nullable
  public static List<RCovRawFileData> deserialize(@NotNull final String path) {
    try {
      final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
      try {
        final List<RCovRawFileData> files = new ArrayList<RCovRawFileData>();
        String filePath;
        while ((filePath = reader.readLine()) != null) {
          final int linesNumber = Integer.parseInt(readLine(reader));
          final RCovCoverageType[] coverage = new RCovCoverageType[linesNumber];
          final int[] hits = new int[linesNumber];
          for (int i = 0; i < linesNumber; i++) {
            final String[] line = readLine(reader).split(" ");
            coverage[i] = RCovCoverageType.valueOf(line[0]);
            hits[i] = Integer.parseInt(line[1]);
          }
          files.add(new RCovRawFileData(filePath, coverage, hits));
        }
        return files;
      }
      finally {
        reader.close();
      }
    }
    catch (IOException e) {
      LOG.warn("Cannot read rcov data " + path + ": " + e.getMessage());
    }
    catch (RuntimeException e) {
      LOG.warn("Cannot read rcov data " + path + ": " + e);
    }
    return null;
  }

  @NotNull
  private static String readLine(@NotNull final BufferedReader reader) throws IOException {
    final String line = reader.readLine();
    if (line == null) {
      throw new IOException("unexpected end of file");
    }
    return line;
  }
}
