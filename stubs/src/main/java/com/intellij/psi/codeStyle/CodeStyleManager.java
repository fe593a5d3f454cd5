// Stand-in for the IDE host platform: reformats a whole file with its language's formatting model (a project service).
// Only white space changes: for each two neighbouring leaf blocks their nearest common parent gives the spacing; the
// text between them is left alone when there is none or when it holds more than blanks and line ends. A block that
// starts a line gets its alignment's column, else the indents of its enclosing blocks (from the column of the nearest
// one that begins with a block of another alignment).
package com.intellij.psi.codeStyle;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtensionPoint;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.TreeElement;
import host.ApplicationImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CodeStyleManager {
  public static final ExtensionPointName<LanguageExtensionPoint> FORMATTERS = ExtensionPointName.create("com.intellij.lang.formatter");

  private final Project myProject;

  public CodeStyleManager(Project project) {
    myProject = project;
  }

  public static CodeStyleManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, CodeStyleManager.class);
  }

  /**
   * Reformats the element's file and writes it; gives the file's new tree, or the element when nothing changed.
   */
  public PsiElement reformat(@NotNull PsiElement element) throws IOException {
    final PsiFile file = element.getContainingFile();
    final Block root = getRootBlock(file);
    final String text = file.getText();
    if (root == null) {
      return element;
    }
    final String result = format(root, text);
    final VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    if (result.equals(text) || virtualFile == null) {
      return element;
    }
    Files.write(new File(virtualFile.getPath()).toPath(), result.getBytes("UTF-8"));
    virtualFile.refresh(false, false);
    return PsiManager.getInstance(myProject).findFile(virtualFile);
  }

  @Nullable
  private Block getRootBlock(PsiFile file) {
    final Language language = file.getNode().getElementType().getLanguage();
    for (LanguageExtensionPoint point : FORMATTERS.getExtensions()) {
      if (language != null && language.getID().equals(point.language)) {
        final FormattingModelBuilder builder =
          (FormattingModelBuilder)ApplicationImpl.getInstance().instantiate(ApplicationImpl.loadClass(point.implementationClass));
        return builder.createModel(file, getSettings()).getRootBlock();
      }
    }
    return null;
  }

  private CodeStyleSettings getSettings() {
    return CodeStyleSettingsManager.getSettings(myProject);
  }

  private static void collectLeaves(Block block, List<Block> path, List<List<Block>> leaves) {
    path.add(block);
    if (block.getSubBlocks().isEmpty()) {
      leaves.add(new ArrayList<Block>(path));
    }
    for (Block child : block.getSubBlocks()) {
      collectLeaves(child, path, leaves);
    }
    path.remove(path.size() - 1);
  }

  private String format(Block root, String text) {
    final List<List<Block>> leaves = new ArrayList<List<Block>>();
    collectLeaves(root, new ArrayList<Block>(), leaves);
    if (leaves.size() < 2) {
      return text;
    }
    // a column found for an alignment depends on the columns before it on its line: lay out until none moves
    Map<Alignment, Integer> columns = new HashMap<Alignment, Integer>();
    String result = text;
    for (int pass = 0; pass < 10; pass++) {
      final Map<Alignment, Integer> found = new HashMap<Alignment, Integer>();
      final Set<Alignment> onLine = new HashSet<Alignment>();
      final StringBuilder out = new StringBuilder(text.substring(0, start(leaves.get(0))));
      for (int i = 0; i < leaves.size(); i++) {
        if (i > 0) {
          appendGap(out, leaves.get(i - 1), leaves.get(i), text, columns, found, onLine);
        }
        out.append(text, start(leaves.get(i)), end(leaves.get(i)));
      }
      out.append(text.substring(end(leaves.get(leaves.size() - 1))));
      result = out.toString();
      if (found.equals(columns)) {
        break;
      }
      columns = found;
    }
    return result;
  }

  private void appendGap(StringBuilder out, List<Block> left, List<Block> right, String text,
                         Map<Alignment, Integer> columns, Map<Alignment, Integer> found, Set<Alignment> onLine) {
    int common = 0;
    while (left.get(common + 1) == right.get(common + 1)) {
      common++;
    }
    final Spacing spacing = left.get(common).getSpacing(left.get(common + 1), right.get(common + 1));
    final String gap = text.substring(end(left), start(right));
    if (spacing == null || !gap.matches("[ \t\r\n]*")) {
      out.append(gap);
      if (gap.indexOf('\n') >= 0) {
        onLine.clear();
      }
      return;
    }
    int lineFeeds = 0;
    for (char c : gap.toCharArray()) {
      lineFeeds += c == '\n' ? 1 : 0;
    }
    lineFeeds = Math.max(spacing.getMinLineFeeds(), spacing.shouldKeepLineFeeds() ? Math.min(lineFeeds, spacing.getKeepBlankLines() + 1) : 0);
    // the blocks below the common parent all start here; the first with an alignment counts
    Alignment alignment = null;
    for (int i = common + 1; i < right.size() && alignment == null; i++) {
      alignment = right.get(i).getAlignment();
    }
    // the indents of the enclosing blocks, from the column of the nearest one that begins with an aligned block
    int indent = 0;
    for (int i = right.size() - 1; i >= 1; i--) {
      final Integer base = i <= common ? getAlignedColumn(right.get(i), alignment, found) : null;
      if (base != null) {
        indent += base;
        break;
      }
      indent += getSize(right.get(i).getIndent());
    }
    if (lineFeeds > 0) {
      onLine.clear();
      for (int i = 0; i < lineFeeds; i++) {
        out.append('\n');
      }
    }
    final int column = out.length() - (out.lastIndexOf("\n") + 1);
    int spaces = lineFeeds > 0 ? indent : Math.min(Math.max(gap.length(), spacing.getMinSpaces()), spacing.getMaxSpaces());
    if (alignment != null && onLine.add(alignment)) {
      final Integer first = found.get(alignment);
      if (alignment.isAllowBackwardShift()) {
        found.put(alignment, Math.max(first == null ? 0 : first, column + spaces));
        final Integer widest = columns.get(alignment);
        spaces = widest == null ? spaces : Math.max(spaces, widest - column);
      }
      else if (first == null) {
        found.put(alignment, column + spaces);
      }
      else {
        spaces = lineFeeds > 0 ? first - column : Math.max(spaces, first - column);
      }
    }
    for (int i = 0; i < spaces; i++) {
      out.append(' ');
    }
  }

  @Nullable
  private static Integer getAlignedColumn(Block block, @Nullable Alignment own, Map<Alignment, Integer> columns) {
    for (Block first = block; first != null; first = first.getSubBlocks().isEmpty() ? null : first.getSubBlocks().get(0)) {
      if (first.getAlignment() != own && columns.containsKey(first.getAlignment())) {
        return columns.get(first.getAlignment());
      }
    }
    return null;
  }

  private int getSize(@Nullable Indent indent) {
    return indent != null && indent.isNormal() ? getSettings().INDENT_SIZE : 0;
  }

  /**
   * The indent of a new line at the offset: the innermost block with sub-blocks there tells what a
   * new child after those that end before the offset gets: the column of its alignment, else its indent.
   * A block that starts after the offset on its line goes to the new line with its own alignment or indent.
   * Brackets left open on the offset's line are closed at its end, for the parse only.
   */
  @NotNull
  public String getLineIndent(@NotNull PsiFile file, int offset) {
    final String text = file.getText();
    final int lineEnd = text.indexOf('\n', offset) < 0 ? text.length() : text.indexOf('\n', offset);
    // the closers of the brackets still open at the end of the file, innermost first; blanks for those opened after the line
    final StringBuilder open = new StringBuilder();
    for (int i = text.lastIndexOf('\n', offset - 1) + 1; i < text.length(); i++) {
      if ("([{".indexOf(text.charAt(i)) >= 0) {
        open.insert(0, i < lineEnd ? ")]}".charAt("([{".indexOf(text.charAt(i))) : ' ');
      }
      else if (")]}".indexOf(text.charAt(i)) >= 0 && open.length() > 0) {
        open.deleteCharAt(0);
      }
    }
    final String closers = open.toString().trim();
    if (closers.length() > 0) {
      file = PsiFileFactory.getInstance(myProject).createFileFromText(file.getName(), file.getLanguage(),
                                                                      text.substring(0, lineEnd) + closers + text.substring(lineEnd));
      hide(file, lineEnd, lineEnd + closers.length());
    }
    int next = offset;
    while (next < lineEnd && (text.charAt(next) == ' ' || text.charAt(next) == '\t')) {
      next++;
    }
    final Block root = getRootBlock(file);
    int column = 0;
    if (root != null) {
      Block block = root;
      for (Block inner = root; inner != null; ) {
        block = inner;
        inner = null;
        for (Block child : block.getSubBlocks()) {
          final int end = child.getTextRange().getEndOffset();
          // a block that ends at the offset is closed before the new line, but for one closed at the line's end for the parse
          if (!child.getSubBlocks().isEmpty() && child.getTextRange().getStartOffset() < offset &&
              (offset < end || offset == end && end == lineEnd && closers.length() > 0)) {
            inner = child;
            column += getSize(child.getIndent());
          }
        }
      }
      int index = 0;
      ChildAttributes attributes = null;
      for (Block child : block.getSubBlocks()) {
        index += child.getTextRange().getEndOffset() <= offset ? 1 : 0;
        if (child.getTextRange().getStartOffset() == next && next < lineEnd) {
          attributes = new ChildAttributes(child.getIndent(), child.getAlignment());
        }
      }
      attributes = attributes != null ? attributes : block.getChildAttributes(index);
      final Integer aligned = attributes.getAlignment() == null ? null : findColumn(root, attributes.getAlignment(), text, offset);
      column = aligned != null ? aligned : column + getSize(attributes.getChildIndent());
    }
    final StringBuilder indent = new StringBuilder();
    while (indent.length() < column) {
      indent.append(' ');
    }
    return indent.toString();
  }

  // the tokens from start to end take no text: the tree is the parse's as if they were not there
  private static void hide(PsiElement element, int start, int end) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child.getFirstChild() == null && start <= child.getTextRange().getStartOffset() && child.getTextRange().getEndOffset() <= end) {
        ((TreeElement)child).setRange(start, start);
      }
      hide(child, start, end);
    }
  }

  // the column of the first block with the alignment, if it starts before the offset
  @Nullable
  private static Integer findColumn(Block block, Alignment alignment, String text, int offset) {
    if (block.getAlignment() == alignment) {
      final int start = block.getTextRange().getStartOffset();
      return start < offset ? start - (text.lastIndexOf('\n', start - 1) + 1) : null;
    }
    for (Block child : block.getSubBlocks()) {
      final Integer column = findColumn(child, alignment, text, offset);
      if (column != null) {
        return column;
      }
    }
    return null;
  }

  private static int start(List<Block> path) {
    return path.get(path.size() - 1).getTextRange().getStartOffset();
  }

  private static int end(List<Block> path) {
    return path.get(path.size() - 1).getTextRange().getEndOffset();
  }
}
