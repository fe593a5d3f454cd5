/*
 * Turns the platform's language console into a Ruby console whose typed input builds up in a
 * hidden Ruby file, so each newly parsed input supplies a code-insight context through CONTEXT_KEY
 * on the console file. The constructor seeds that context, installs a history-viewer refresh that
 * highlights hyperlinks in newly printed lines, and hooks mouse listeners that follow links and
 * switch the cursor over them. inputSent has to be called with each submitted chunk: it rebuilds
 * the hidden file from everything sent so far and replaces the context. The two filters are read
 * by highlightHyperlinks each time it runs.
 */
package org.jetbrains.plugins.ruby.console;

import com.intellij.codeInsight.daemon.impl.analysis.FileHighlighingSetting;
import com.intellij.codeInsight.daemon.impl.analysis.HighlightLevelUtil;
import com.intellij.execution.console.LanguageConsoleImpl;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.HyperlinkInfo;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.event.EditorMouseAdapter;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileEditor.impl.FileDocumentManagerImpl;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.PsiFileFactoryImpl;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;

import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.cache.SymbolsCache;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class RubyLanguageConsole extends LanguageConsoleImpl {

  /**
   * Stored as copyable user data, so copies of the console file carry it too. isInLanguageConsole
   * treats any file with a non-null value as console content.
   */
  public static Key<RPsiElement> CONTEXT_KEY = Key.create("RUBY_CONSOLE_CONTEXT_KEY");

  /**
   * Every input ever passed to inputSent, joined without separators. It only grows.
   */
  private final StringBuilder inputBuffer;
  private final LightVirtualFile fakeConsoleFile;
  @SuppressWarnings({"InstanceVariableMayNotBeInitialized"})
  public volatile String myLastInput;
  private Filter predefinedMessageFilter;
  private Filter customFilter;
  final ConsoleViewImpl.Hyperlinks hyperlinks = new ConsoleViewImpl.Hyperlinks();
  /**
   * The history line count seen at the previous UI update, starting at 0, so that only lines added
   * since then are rescanned.
   */
  private int lastLineCount;
  EditorEx historyViewer;


  public RubyLanguageConsole(final Project project, final String title) {
    super(project, title, RubyLanguage.INSTANCE);
    inputBuffer = new StringBuilder();
    fakeConsoleFile = new LightVirtualFile("fake_console.rb", RubyLanguage.INSTANCE, inputBuffer.toString());
    // Clears any document cached for the light file under the file manager's key.
    fakeConsoleFile.putUserData(FileDocumentManagerImpl.DOCUMENT_KEY, null);
    myFile.putCopyableUserData(CONTEXT_KEY, RubyElementFactory.createExpressionFromText(myFile.getProject(), "RubyMineRulezzz"));
    // Highlighting is skipped for the console input file.
    HighlightLevelUtil.forceRootHighlighting(myFile, FileHighlighingSetting.SKIP_HIGHLIGHTING);

    setUiUpdateRunnable(new Runnable() {
      public void run() {
        int lineCount = getHistoryViewer().getDocument().getLineCount();
        if (lastLineCount < lineCount) {
          highlightHyperlinks(lastLineCount - 1, lineCount - 2);
        }
        lastLineCount = lineCount;
      }
    });
    // Must be assigned before installMouseListeners runs, because those listeners read this field
    // rather than calling getHistoryViewer.
    historyViewer = getHistoryViewer();
    installMouseListeners();
  }

  private void installMouseListeners() {
    historyViewer.addEditorMouseListener(new EditorMouseAdapter() {
      @Override
      public void mouseClicked(final EditorMouseEvent e) {
        handleEditorClick(e);
      }
    });
    final JComponent contentComponent = historyViewer.getContentComponent();
    contentComponent.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(final MouseEvent e) {
        // Uses the same point lookup as handleEditorClick, so the hand cursor appears exactly
        // where a click would navigate.
        if (ConsoleViewImpl.getHyperlinkInfoByPoint(historyViewer, hyperlinks, e.getPoint()) == null) {
          contentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        }
        else {
          contentComponent.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
      }
    });
  }

  public void setCustomFilter(final Filter filter) {
    customFilter = filter;
  }

  public void setPredefinedMessageFilter(final Filter filter) {
    predefinedMessageFilter = filter;
  }

  public void inputSent(final String input) {
    myLastInput = input;
    inputBuffer.append(input);
    final Project project = myFile.getProject();
    // The whole history is reparsed on every call. The appended fixed expression makes the file's
    // deepest last leaf fall inside that trailing expression instead of at the end of the user's
    // text.
    fakeConsoleFile.setContent(this, inputBuffer.toString() + ";RubyMineRulezzz", true);
    // Builds a fresh Ruby PSI tree for the light file. The assert only fires when assertions are
    // enabled.
    final RFile file = (RFile)((PsiFileFactoryImpl)PsiFileFactory.getInstance(project)).
        trySetupPsiForFile(fakeConsoleFile, RubyLanguage.INSTANCE, true, false);

    assert file != null : "File wasn't created";

    fakeConsoleFile.putUserData(FileDocumentManagerImpl.DOCUMENT_KEY, null);
    // Attaches the project's Ruby-enabled module to the new file. The symbols cache entry for the
    // file is then invalidated so symbols from an earlier parse are not reused.
    file.putUserData(ModuleUtil.KEY_MODULE, RModuleUtil.getModuleWithRubySupport(project));
    SymbolsCache.getInstance(project).invalidateCache(file);
    // Replaces the previous context. This is the value that isInLanguageConsole and other readers
    // of CONTEXT_KEY see.
    myFile.putCopyableUserData(CONTEXT_KEY, RubyPsiUtil.getCoveringRPsiElement(PsiTreeUtil.getDeepestLast(file)));
  }

  public static boolean isInLanguageConsole(final PsiElement element) {
    return element.getContainingFile().getCopyableUserData(CONTEXT_KEY) != null;
  }

  final void handleEditorClick(final EditorMouseEvent e) {
    // Popup-trigger clicks are ignored and never navigate.
    if (e.getMouseEvent().isPopupTrigger()) {
      return;
    }

    final Point point = e.getMouseEvent().getPoint();
    final HyperlinkInfo hyperlinkInfo = ConsoleViewImpl.getHyperlinkInfoByPoint(historyViewer, hyperlinks, point);
    if (hyperlinkInfo != null) {
      hyperlinkInfo.navigate(getProject());
      // After navigating, the link is marked as followed in the shared hyperlinks set.
      ConsoleViewImpl.linkFollowed(historyViewer, hyperlinks, hyperlinkInfo);
    }
  }

  private void highlightHyperlinks(final int line1, final int line2) {
    // Must run on the event dispatch thread. All pending document changes are committed before the
    // filters scan lines line1 to line2.
    ApplicationManager.getApplication().assertIsDispatchThread();
    PsiDocumentManager.getInstance(getProject()).commitAllDocuments();
    ConsoleViewImpl.highlightHyperlinks(historyViewer, hyperlinks, customFilter, predefinedMessageFilter, line1, line2);
  }
}
