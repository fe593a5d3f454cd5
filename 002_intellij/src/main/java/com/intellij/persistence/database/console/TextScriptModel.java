/*
 * Holds the parsed statements of the last text passed to documentChanged, which re-parses the
 * whole document each time; every index-based getter answers for that text. Statement and
 * parameter offsets are document offsets. A statement keeps its parameter values across a re-parse
 * when its trimmed text is unchanged. subModel copies statements so their values can change apart
 * from this model.
 */
package com.intellij.persistence.database.console;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.persistence.run.ScriptModel;
import com.intellij.persistence.run.ScriptModelBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * The statements of plain SQL text, split at a separator that stands outside quotes and comments. The offset just
 * after a statement still belongs to it. Parameters are found by the pattern and replaced by their values.
 */
public class TextScriptModel extends ScriptModelBase {
  private String myStatementSeparator = ";";
  private List<Statement> myStatements = new ArrayList<Statement>();

  public String getStatementSeparator() {
    return myStatementSeparator;
  }

  public void setStatementSeparator(String statementSeparator) {
    myStatementSeparator = statementSeparator;
  }

  public int getStatementsCount() {
    return myStatements.size();
  }

  /**
   * Returns the first statement whose range holds the offset, with the end counted as inside, or
   * -1. For "select 1; select 2" the statements are [0,8] and [10,18], so offset 8 (the separator)
   * gives 0 and offset 9 gives -1.
   */
  public int getStatementAt(int offset) {
    for (int i = 0; i < myStatements.size(); i++) {
      if (myStatements.get(i).start <= offset && offset <= myStatements.get(i).end) return i;
    }
    return -1;
  }

  public TextRange getStatementRange(int index) {
    return new TextRange(myStatements.get(index).start, myStatements.get(index).end);
  }

  /**
   * Occurrence ranges are document offsets, so statement.start is subtracted before copying text;
   * an unset (null) value keeps the parameter's own text. With pattern :(\w+), text "select :a,
   * :a" and a set to 1, the result is "select 1, 1".
   */
  public String getStatementText(int index, boolean substituteParameters) {
    final Statement statement = myStatements.get(index);
    if (!substituteParameters || statement.parameters.isEmpty()) return statement.text;
    final StringBuilder sb = new StringBuilder();
    int last = 0;
    for (Object[] parameter : statement.occurrences) {
      final TextRange range = (TextRange)parameter[1];
      final String value = statement.parameters.get((String)parameter[0]);
      sb.append(statement.text, last, range.getStartOffset() - statement.start);
      sb.append(value != null ? value : parameterText(statement, range));
      last = range.getEndOffset() - statement.start;
    }
    return sb.append(statement.text.substring(last)).toString();
  }

  private static String parameterText(Statement statement, TextRange range) {
    return statement.text.substring(range.getStartOffset() - statement.start, range.getEndOffset() - statement.start);
  }

  /**
   * Names come in order of first appearance, plus any name added through setParameterValue that
   * the text lacks.
   */
  public String[] getParameterNames(int index) {
    return myStatements.get(index).parameters.keySet().toArray(new String[0]);
  }

  public String getParameterValue(int index, String name) {
    return myStatements.get(index).parameters.get(name);
  }

  public void setParameterValue(int index, String name, String value) {
    myStatements.get(index).parameters.put(name, value);
  }

  /**
   * An unknown name gives an empty array.
   */
  public TextRange[] getParameterRanges(int index, String name) {
    final List<TextRange> ranges = new ArrayList<TextRange>();
    for (Object[] parameter : myStatements.get(index).occurrences) {
      if (parameter[0].equals(name)) ranges.add((TextRange)parameter[1]);
    }
    return ranges.toArray(new TextRange[ranges.size()]);
  }

  /**
   * The statements that lie within the range, with their parameter values.
   */
  public ScriptModel subModel(TextRange range) {
    final TextScriptModel model = new TextScriptModel();
    model.setStatementSeparator(getStatementSeparator());
    model.setParameterPattern(getParameterPattern());
    model.setParameterPatternEnabled(isParameterPatternEnabled());
    for (Statement statement : myStatements) {
      // Only statements wholly inside the range are taken; their offsets stay in this document's
      // coordinates.
      if (range.getStartOffset() <= statement.start && statement.end <= range.getEndOffset()) {
        model.myStatements.add(statement.copy());
      }
    }
    return model;
  }

  public void documentChanged(Document document) {
    // Keyed by statement text: of two statements with equal text, the later one's values win.
    final Map<String, Map<String, String>> oldValues = new HashMap<String, Map<String, String>>();
    for (Statement statement : myStatements) {
      oldValues.put(statement.text, statement.parameters);
    }
    final List<Statement> statements = new ArrayList<Statement>();
    final String text = document.getText();
    // With no separator only the end of text closes a statement, so the whole text is one
    // statement.
    final String separator = StringUtil.isEmpty(myStatementSeparator) ? null : myStatementSeparator;
    int start = 0;
    int i = 0;
    // The bound is inclusive so the text end closes the last statement; the step after it passes
    // the length and ends the loop.
    while (i <= text.length()) {
      if (i == text.length() || separator != null && text.startsWith(separator, i)) {
        addStatement(statements, text, start, i, oldValues);
        i += separator == null ? 1 : separator.length();
        start = i;
        continue;
      }
      final char c = text.charAt(i);
      // There is no escape handling, so a doubled quote just closes and reopens; an unclosed quote
      // or comment runs to the end of text, and separators inside any of them are ignored.
      if (c == '\'' || c == '"') {
        final int close = text.indexOf(c, i + 1);
        i = close < 0 ? text.length() : close + 1;
      }
      else if (text.startsWith("--", i)) {
        final int end = text.indexOf('\n', i);
        i = end < 0 ? text.length() : end;
      }
      else if (text.startsWith("/*", i)) {
        final int end = text.indexOf("*/", i + 2);
        i = end < 0 ? text.length() : end + 2;
      }
      else {
        i++;
      }
    }
    myStatements = statements;
  }

  private void addStatement(List<Statement> statements, String text, int start, int end, Map<String, Map<String, String>> oldValues) {
    // A blank piece, such as between two separators in a row, adds no statement.
    end = Math.min(end, text.length());
    while (start < end && Character.isWhitespace(text.charAt(start))) start++;
    while (end > start && Character.isWhitespace(text.charAt(end - 1))) end--;
    if (start == end) return;
    final Statement statement = new Statement(start, end, text.substring(start, end));
    if (isParameterPatternEnabled() && !StringUtil.isEmpty(getParameterPattern())) {
      try {
        final Matcher matcher = Pattern.compile(getParameterPattern()).matcher(statement.text);
        while (matcher.find()) {
          // The name is group 1 when the pattern has groups, else the whole match; repeats of a
          // name share one value entry but each adds an occurrence.
          final String name = matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
          final Map<String, String> values = oldValues.get(statement.text);
          statement.parameters.put(name, values == null ? null : values.get(name));
          statement.occurrences.add(new Object[]{name, new TextRange(start + matcher.start(), start + matcher.end())});
        }
      }
      catch (PatternSyntaxException ignored) {
        // a pattern being typed finds no parameters
      }
    }
    statements.add(statement);
  }

  /**
   * end is exclusive for the text but inclusive for getStatementAt; occurrences are {name,
   * TextRange} pairs in match order.
   */
  private static class Statement {
    final int start;
    final int end;
    final String text;
    final Map<String, String> parameters = new LinkedHashMap<String, String>();
    final List<Object[]> occurrences = new ArrayList<Object[]>();

    Statement(int start, int end, String text) {
      this.start = start;
      this.end = end;
      this.text = text;
    }

    /**
     * The value map is copied; the occurrence arrays are shared.
     */
    Statement copy() {
      final Statement copy = new Statement(start, end, text);
      copy.parameters.putAll(parameters);
      copy.occurrences.addAll(occurrences);
      return copy;
    }
  }
}
