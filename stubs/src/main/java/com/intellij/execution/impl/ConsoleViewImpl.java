// Stand-in for the IDE host platform: a text console: output is appended on the event thread; each finished line goes
// through the message filters, and the links they find are underlined and followed on a click.
package com.intellij.execution.impl;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ConsoleViewImpl implements ConsoleView {
  private final Project myProject;
  private final JTextPane myEditor = new JTextPane();
  private final JScrollPane myComponent = new JScrollPane(myEditor);
  private final List<Filter> myFilters = new ArrayList<Filter>();
  private final TreeMap<Integer, Object[]> myHyperlinks = new TreeMap<Integer, Object[]>();
  private int myLineStart;

  public ConsoleViewImpl(Project project, boolean viewer) {
    myProject = project;
    myEditor.setEditable(false);
    myEditor.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        final HyperlinkInfo info = getHyperlinkAt(myEditor.viewToModel(e.getPoint()));
        if (info != null) {
          info.navigate(myProject);
        }
      }
    });
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        print(event.getText(), ConsoleViewContentType.getConsoleViewType(outputType));
      }
    });
  }

  public void print(final String text, final ConsoleViewContentType contentType) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        final SimpleAttributeSet attributes = new SimpleAttributeSet();
        if (contentType == ConsoleViewContentType.ERROR_OUTPUT) {
          StyleConstants.setForeground(attributes, Color.RED);
        }
        else if (contentType == ConsoleViewContentType.SYSTEM_OUTPUT || contentType == ConsoleViewContentType.USER_INPUT) {
          StyleConstants.setForeground(attributes, Color.GRAY);
        }
        final StyledDocument document = myEditor.getStyledDocument();
        try {
          document.insertString(document.getLength(), text, attributes);
        }
        catch (BadLocationException e) {
          throw new IllegalStateException(e);
        }
        highlightFinishedLines();
      }
    });
  }

  private void highlightFinishedLines() {
    final String text = getText();
    int lineEnd;
    while ((lineEnd = text.indexOf('\n', myLineStart)) >= 0) {
      final String line = text.substring(myLineStart, lineEnd + 1);
      for (Filter filter : myFilters) {
        final Filter.Result result = filter.applyFilter(line, lineEnd + 1);
        if (result != null && result.hyperlinkInfo != null) {
          myHyperlinks.put(result.highlightStartOffset, new Object[]{result.highlightEndOffset, result.hyperlinkInfo});
          final SimpleAttributeSet link = new SimpleAttributeSet();
          StyleConstants.setForeground(link, Color.BLUE);
          StyleConstants.setUnderline(link, true);
          myEditor.getStyledDocument().setCharacterAttributes(result.highlightStartOffset,
                                                              result.highlightEndOffset - result.highlightStartOffset, link, false);
        }
      }
      myLineStart = lineEnd + 1;
    }
  }

  /**
   * The link at the offset of the console text, or null.
   */
  public HyperlinkInfo getHyperlinkAt(int offset) {
    final Map.Entry<Integer, Object[]> link = myHyperlinks.floorEntry(offset);
    return link != null && offset < (Integer)link.getValue()[0] ? (HyperlinkInfo)link.getValue()[1] : null;
  }

  public String getText() {
    try {
      return myEditor.getDocument().getText(0, myEditor.getDocument().getLength());
    }
    catch (BadLocationException e) {
      throw new IllegalStateException(e);
    }
  }

  public void scrollToEnd() {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        myEditor.setCaretPosition(myEditor.getDocument().getLength());
      }
    });
  }

  public void clear() {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      public void run() {
        myEditor.setText("");
        myHyperlinks.clear();
        myLineStart = 0;
      }
    });
  }
}
