// Stand-in for the IDE host platform: a text console: output is appended on the event thread; each finished line goes
// through the message filters, and the links they find are underlined and followed on a click.
package com.intellij.execution.impl;

import org.jetbrains.annotations.NotNull;
import com.intellij.openapi.editor.event.EditorMouseListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.CaretModel;
import java.awt.Point;
import javax.swing.text.JTextComponent;
import org.jetbrains.annotations.Nullable;
import com.intellij.openapi.editor.ex.EditorEx;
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

  /**
   * The viewer flag is ignored and the pane is never editable, while the IDE's console takes typed
   * input unless it is made as a viewer.
   */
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
        if (contentType.getAttributes() != null && contentType.getAttributes().getForegroundColor() != null) {
          StyleConstants.setForeground(attributes, contentType.getAttributes().getForegroundColor());
        }
        else if (contentType == ConsoleViewContentType.ERROR_OUTPUT) {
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
        // A result without a link is dropped here, and a link is always painted blue and
        // underlined, whereas the IDE's console also colours ranges that have no link, using the
        // highlight attributes the result carries.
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

  /**
   * The links found in an editor's text, by their ranges.
   */
  public static class Hyperlinks {
    private final TreeMap<Integer, Object[]> myLinks = new TreeMap<Integer, Object[]>();

    @Nullable
    public HyperlinkInfo getAt(int offset) {
      final Map.Entry<Integer, Object[]> link = myLinks.floorEntry(offset);
      return link != null && offset < (Integer)link.getValue()[0] ? (HyperlinkInfo)link.getValue()[1] : null;
    }
  }

  @Nullable
  public static HyperlinkInfo getHyperlinkInfoByPoint(EditorEx editor, Hyperlinks hyperlinks, Point point) {
    return hyperlinks.getAt(((JTextComponent)editor.getContentComponent()).viewToModel(point));
  }

  /**
   * A followed link looks as before here.
   */
  public static void linkFollowed(EditorEx editor, Hyperlinks hyperlinks, HyperlinkInfo info) {
  }

  /**
   * The filters find the links of the editor's lines from line1 to line2 (counted from 0); they are underlined.
   */
  public static void highlightHyperlinks(EditorEx editor, Hyperlinks hyperlinks, @Nullable Filter customFilter,
                                         @Nullable Filter predefinedMessageFilter, int line1, int line2) {
    final JTextPane pane = (JTextPane)editor.getContentComponent();
    final String text = editor.getDocument().getText();
    int start = 0;
    for (int line = 0; line <= line2 && start <= text.length(); line++) {
      final int end = text.indexOf('\n', start) < 0 ? text.length() : text.indexOf('\n', start) + 1;
      for (Filter filter : new Filter[]{customFilter, predefinedMessageFilter}) {
        final Filter.Result result = filter == null || line < line1 ? null : filter.applyFilter(text.substring(start, end), end);
        if (result != null && result.hyperlinkInfo != null) {
          hyperlinks.myLinks.put(result.highlightStartOffset, new Object[]{result.highlightEndOffset, result.hyperlinkInfo});
          final SimpleAttributeSet link = new SimpleAttributeSet();
          StyleConstants.setForeground(link, Color.BLUE);
          StyleConstants.setUnderline(link, true);
          pane.getStyledDocument().setCharacterAttributes(result.highlightStartOffset, result.highlightEndOffset - result.highlightStartOffset, link, false);
        }
      }
      start = end + (end == text.length() ? 1 : 0);
    }
  }

  /**
   * The console's text as an editor: its document, caret, selection and mouse clicks.
   */
  public EditorEx getEditor() {
    // Each call builds a new editor wrapper, and each getDocument call builds a new document, so
    // instances from two calls are never the same object; the IDE's console keeps one editor and
    // one document.
    return new EditorEx() {
      @NotNull
      public Document getDocument() {
        return new Document() {
          @NotNull
          public String getText() {
            return ConsoleViewImpl.this.getText();
          }

          public void setText(@NotNull CharSequence text) {
            myEditor.setText(text.toString());
          }

          // The stamp is the text length, so an edit that keeps the length keeps the stamp, unlike
          // the IDE's document, whose stamp changes on every modification.
          public long getModificationStamp() {
            return myEditor.getDocument().getLength();
          }
        };
      }

      @NotNull
      public CaretModel getCaretModel() {
        return new CaretModel() {
          public int getOffset() {
            return myEditor.getCaretPosition();
          }

          public void moveToOffset(int offset) {
            myEditor.setCaretPosition(offset);
          }
        };
      }

      public SelectionModel getSelectionModel() {
        return new SelectionModel() {
          public int getSelectionStart() {
            return myEditor.getSelectionStart();
          }

          public int getSelectionEnd() {
            return myEditor.getSelectionEnd();
          }

          public boolean hasSelection() {
            return getSelectionStart() != getSelectionEnd();
          }

          public String getSelectedText() {
            return myEditor.getSelectedText();
          }

          public void setSelection(int startOffset, int endOffset) {
            myEditor.select(startOffset, endOffset);
          }

          public void removeSelection() {
            myEditor.select(myEditor.getCaretPosition(), myEditor.getCaretPosition());
          }
        };
      }

      public JComponent getComponent() {
        return myComponent;
      }

      public JComponent getContentComponent() {
        return myEditor;
      }

      public void addEditorMouseListener(@NotNull final EditorMouseListener listener) {
        final EditorEx editor = this;
        myEditor.addMouseListener(new MouseAdapter() {
          public void mouseClicked(MouseEvent e) {
            listener.mouseClicked(new EditorMouseEvent(editor, e));
          }
        });
      }
    };
  }
}
