/*
 * Turns the text of a gem listing into GemInfo objects, one for each listed version. A header line
 * starts a new group: the pending group is flushed first, then one context is made per version in
 * the parentheses. Detail lines that follow set authors or homepage on every context of the group,
 * and any other indented, non-blank line is joined into one summary. parse and flush share the
 * pending contexts and the summary buffer, so flush must run at each header and once more after
 * the last line.
 */
package org.jetbrains.plugins.ruby.gem.gem;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.gem.GemDataContext;
import org.jetbrains.plugins.ruby.gem.GemInfo;
import org.jetbrains.plugins.ruby.gem.GemsDataKeys;

/**
 * Reads the gem lists that "gem list" and "gem query" print: "name (1.0, 0.9)" lines, with the
 * details of --details indented below each ("Authors: ...", "Homepage: ...", then the summary).
 */
public class GemListParser {
  /**
   * Group 1 is the gem name and group 2 the comma-separated versions, e.g. "rails (3.0.1, 2.3.8)"
   * gives "rails" with "3.0.1" and "2.3.8".
   */
  @NonNls private static final Pattern GEM_LINE = Pattern.compile("^(\\S+) \\((.*)\\)$");
  /**
   * Only Author(s) and Homepage values are stored; the other labels are matched so that their
   * lines are not taken as summary text.
   */
  @NonNls private static final Pattern DETAIL_LINE = Pattern.compile("^\\s+(Authors?|Homepage|Email|Rubyforge|License|Licenses|Platform|Installed at)[^:]*: (.*)$");

  private GemListParser() {
  }

  @NotNull
  public static List<GemInfo> parse(@NotNull String output, @NotNull String sourceUrl, boolean remote) {
    final List<GemInfo> result = new ArrayList<GemInfo>();
    final List<GemDataContext> current = new ArrayList<GemDataContext>();
    final StringBuilder summary = new StringBuilder();
    // Carriage returns are removed so that Windows line endings still match the anchored patterns.
    for (String line : output.replace("\r", "").split("\n")) {
      final Matcher gem = GEM_LINE.matcher(line);
      if (gem.matches()) {
        flush(current, summary, sourceUrl, result);
        for (String version : gem.group(2).split(",")) {
          // Only the first word is kept as the version, so "0.9 x86-mingw32" gives "0.9"; an empty
          // entry, as in "name ()", is skipped.
          final String[] parts = version.trim().split(" ");
          if (parts[0].length() == 0) {
            continue;
          }
          final GemDataContext context = new GemDataContext();
          context.putData(GemsDataKeys.NAME, gem.group(1));
          context.putData(GemsDataKeys.VERSION, parts[0]);
          context.putData(GemsDataKeys.REMOTE, remote);
          current.add(context);
        }
        continue;
      }
      final Matcher detail = DETAIL_LINE.matcher(line);
      if (detail.matches()) {
        for (GemDataContext context : current) {
          if (detail.group(1).startsWith("Author")) {
            context.putData(GemsDataKeys.AUTHORS, detail.group(2));
          }
          else if (detail.group(1).equals("Homepage")) {
            context.putData(GemsDataKeys.HOMEPAGE, detail.group(2));
          }
        }
      }
      else if (line.trim().length() > 0 && line.startsWith(" ")) {
        // Summary lines are joined with single spaces, e.g. "  Web framework" and "  for Ruby"
        // become "Web framework for Ruby".
        summary.append(summary.length() > 0 ? " " : "").append(line.trim());
      }
    }
    flush(current, summary, sourceUrl, result);
    return result;
  }

  private static void flush(List<GemDataContext> contexts, StringBuilder summary, String sourceUrl, List<GemInfo> result) {
    // Every version under one header gets the same summary, and a context for which GemInfo.create
    // returns null is dropped.
    for (GemDataContext context : contexts) {
      if (summary.length() > 0) {
        context.putData(GemsDataKeys.SUMMARY, summary.toString());
      }
      final GemInfo gem = GemInfo.create(context, sourceUrl, null);
      if (gem != null) {
        result.add(gem);
      }
    }
    // Clearing both buffers keeps one group's versions and summary out of the next group.
    contexts.clear();
    summary.setLength(0);
  }
}
