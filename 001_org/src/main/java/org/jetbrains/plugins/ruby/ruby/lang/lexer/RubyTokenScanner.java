/*
 * Cuts a stretch [start, end) of source text into leaf elements, one per token, with each token's
 * type chosen from its first character and, where that is ambiguous, from the characters just
 * before or after it. The tree builder calls scan for the text between its nodes, and calls
 * createLeaf directly when a gap needs one leaf of a known type. The two tables are filled once in
 * the static block and are only read after that. Each token starts where the previous one ended,
 * so the leaves tile the stretch with no gaps or overlaps.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.TokenType;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.tree.PsiCommentImpl;
import com.intellij.psi.impl.source.tree.PsiWhiteSpaceImpl;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Splits the text that lies between the nodes of the Ruby syntax tree into tokens: white space,
 * line ends, comments, keywords, names and punctuation.
 */
public class RubyTokenScanner implements RubyTokenTypes {
  /**
   * Maps a whole word, including any trailing ? or !, to its keyword type; lookups are
   * case-sensitive, so "BEGIN" and "begin" get different types and "Begin" is a constant.
   */
  private static final Map<String, IElementType> KEYWORDS = new HashMap<String, IElementType>();
  // longest first, so that the longest operator is taken
  private static final Map<String, IElementType> PUNCTUATION = new LinkedHashMap<String, IElementType>();

  static {
    KEYWORDS.put("alias", kALIAS);
    KEYWORDS.put("and", kAND);
    KEYWORDS.put("begin", kBEGIN);
    KEYWORDS.put("BEGIN", kBEGIN_UPPER);
    KEYWORDS.put("break", kBREAK);
    KEYWORDS.put("case", kCASE);
    KEYWORDS.put("class", kCLASS);
    KEYWORDS.put("def", kDEF);
    KEYWORDS.put("defined?", kDEFINED);
    KEYWORDS.put("do", kDO);
    KEYWORDS.put("else", kELSE);
    KEYWORDS.put("elsif", kELSIF);
    KEYWORDS.put("end", kEND);
    KEYWORDS.put("END", kEND_UPPER);
    KEYWORDS.put("ensure", kENSURE);
    KEYWORDS.put("false", kFALSE);
    KEYWORDS.put("for", kFOR);
    KEYWORDS.put("if", kIF);
    KEYWORDS.put("in", kIN);
    KEYWORDS.put("module", kMODULE);
    KEYWORDS.put("next", kNEXT);
    KEYWORDS.put("nil", kNIL);
    KEYWORDS.put("not", kNOT);
    KEYWORDS.put("or", kOR);
    KEYWORDS.put("redo", kREDO);
    KEYWORDS.put("rescue", kRESCUE);
    KEYWORDS.put("retry", kRETRY);
    KEYWORDS.put("return", kRETURN);
    KEYWORDS.put("self", kSELF);
    KEYWORDS.put("super", kSUPER);
    KEYWORDS.put("then", kTHEN);
    KEYWORDS.put("true", kTRUE);
    KEYWORDS.put("undef", kUNDEF);
    KEYWORDS.put("unless", kUNLESS);
    KEYWORDS.put("until", kUNTIL);
    KEYWORDS.put("when", kWHEN);
    KEYWORDS.put("while", kWHILE);
    KEYWORDS.put("yield", kYIELD);
    KEYWORDS.put("__FILE__", k__FILE__);
    KEYWORDS.put("__LINE__", k__LINE__);
    KEYWORDS.put("__ENCODING__", k__ENCODING__);
    // An operator put after a shorter operator that is its prefix could never match, e.g. "**="
    // placed after "**".
    PUNCTUATION.put("...", tDOT3);
    PUNCTUATION.put("===", tEQQ);
    PUNCTUATION.put("<=>", tCMP);
    PUNCTUATION.put("||=", tOR_OP_ASGN);
    PUNCTUATION.put("&&=", tAND_OP_ASGN);
    PUNCTUATION.put("**=", tOP_ASGN);
    PUNCTUATION.put("<<=", tOP_ASGN);
    PUNCTUATION.put(">>=", tOP_ASGN);
    PUNCTUATION.put("..", tDOT2);
    PUNCTUATION.put("::", tCOLON2);
    PUNCTUATION.put("=>", tASSOC);
    PUNCTUATION.put("->", tLAMBDA);
    PUNCTUATION.put("**", tPOW);
    PUNCTUATION.put("<=", tLEQ);
    PUNCTUATION.put(">=", tGEQ);
    PUNCTUATION.put("==", tEQ);
    PUNCTUATION.put("!=", tNEQ);
    PUNCTUATION.put("=~", tMATCH);
    PUNCTUATION.put("!~", tNMATCH);
    PUNCTUATION.put("&&", tANDOP);
    PUNCTUATION.put("||", tOROP);
    PUNCTUATION.put("<<", tLSHFT);
    PUNCTUATION.put(">>", tRSHFT);
    PUNCTUATION.put("#{", tEXPR_SUBST_BEG);
    PUNCTUATION.put("+=", tOP_ASGN);
    PUNCTUATION.put("-=", tOP_ASGN);
    PUNCTUATION.put("*=", tOP_ASGN);
    PUNCTUATION.put("/=", tOP_ASGN);
    PUNCTUATION.put("%=", tOP_ASGN);
    PUNCTUATION.put("|=", tOP_ASGN);
    PUNCTUATION.put("&=", tOP_ASGN);
    PUNCTUATION.put("^=", tOP_ASGN);
    PUNCTUATION.put("(", tLPAREN);
    PUNCTUATION.put(")", tRPAREN);
    PUNCTUATION.put("[", tLBRACK);
    PUNCTUATION.put("]", tRBRACK);
    PUNCTUATION.put("{", tLBRACE);
    PUNCTUATION.put("}", tRBRACE);
    PUNCTUATION.put(",", tCOMMA);
    PUNCTUATION.put(";", tSEMICOLON);
    PUNCTUATION.put(".", tDOT);
    PUNCTUATION.put(":", tCOLON);
    PUNCTUATION.put("?", tQUESTION);
    PUNCTUATION.put("=", tASSGN);
    PUNCTUATION.put("|", tPIPE);
    PUNCTUATION.put("*", tSTAR);
    PUNCTUATION.put("&", tAMPER);
    PUNCTUATION.put("+", tPLUS);
    PUNCTUATION.put("-", tMINUS);
    PUNCTUATION.put("/", tDIV);
    PUNCTUATION.put("%", tPERC);
    PUNCTUATION.put("<", tLT);
    PUNCTUATION.put(">", tGT);
    PUNCTUATION.put("!", tNOT);
    PUNCTUATION.put("~", tTILDE);
    PUNCTUATION.put("^", tXOR);
  }

  private RubyTokenScanner() {
  }

  /**
   * Returns the tokens in text order. Each pass consumes at least one character, and an unknown
   * character becomes a one-character BAD_CHARACTER leaf. Characters before start are read for
   * context (line start, a preceding word character) but never become tokens.
   */
  @NotNull
  public static List<TreeElement> scan(@NotNull final CharSequence text, final int start, final int end) {
    final List<TreeElement> tokens = new ArrayList<TreeElement>();
    int i = start;
    while (i < end) {
      final char c = text.charAt(i);
      int j = i + 1;
      IElementType type;
      // after the first line end of a run, the blank lines are white space
      final boolean blank = !tokens.isEmpty() && tokens.get(tokens.size() - 1).getElementType() == tEOL;
      // "\r\n" is one line end of two characters, and a lone "\r" counts as a space. In "a\n\n  b"
      // the first "\n" is tEOL; blank is then true and the white-space branch takes "\n  " as one
      // token, so a run of blank lines yields a single tEOL followed by white space.
      if ((c == '\n' || c == '\r' && j < end && text.charAt(j) == '\n') && !blank) {
        j = c == '\r' ? j + 1 : j;
        type = tEOL;
      }
      else if (c == '\\' && j < end && (text.charAt(j) == '\n' || text.charAt(j) == '\r')) {
        // The backslash and the line break after it, with "\r\n" taken whole, form one token of
        // two or three characters.
        j += text.charAt(j) == '\r' && j + 1 < end && text.charAt(j + 1) == '\n' ? 2 : 1;
        type = tLINE_CONTINUATION;
      }
      else if (isSpace(text, i, end) || blank && (c == '\n' || c == '\r')) {
        // Restarts at i so the run includes the current character; blank stays fixed for the whole
        // run, so after a tEOL the run also takes further line breaks.
        j = i;
        while (j < end && (isSpace(text, j, end) || blank && (text.charAt(j) == '\n' || text.charAt(j) == '\r'))) {
          j++;
        }
        type = TokenType.WHITE_SPACE;
      }
      else if (c == '#' && !(j < end && text.charAt(j) == '{')) {
        j = lineEnd(text, j, end);
        type = TLINE_COMMENT;
      }
      else if (c == '=' && startsWith(text, i, end, "=begin") && (i == 0 || text.charAt(i - 1) == '\n')) {
        // "=begin" counts only at the very start of the text or right after a "\n"; the comment
        // then runs line by line until a line that starts with "=end".
        j = i;
        while (j < end && !(startsWith(text, j, end, "=end") && text.charAt(j - 1) == '\n')) {
          j = lineEnd(text, j, end) + 1;
        }
        // The comment ends at the end of the "=end" line, without its line break, or at end when
        // there is no "=end"; the min is needed because lineEnd(...) + 1 can pass end.
        j = Math.min(lineEnd(text, Math.min(j, end), end), end);
        type = TBLOCK_COMMENT;
      }
      else if (Character.isLetter(c) || c == '_') {
        while (j < end && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
          j++;
        }
        // A trailing ? or ! joins the name unless an = follows, so "a!=b" gives a, != and b, while
        // "empty?" is one word.
        if (j < end && (text.charAt(j) == '?' || text.charAt(j) == '!') && !(j + 1 < end && text.charAt(j + 1) == '=')) {
          j++;
        }
        final String word = text.subSequence(i, j).toString();
        type = KEYWORDS.get(word);
        if (type == null) {
          // For non-keywords a capital first letter wins, so "Foo?" is tCONSTANT; otherwise a
          // trailing ? or ! gives tFID, and anything else tIDENTIFIER.
          type = Character.isUpperCase(c) ? tCONSTANT : word.endsWith("?") || word.endsWith("!") ? tFID : tIDENTIFIER;
        }
      }
      else if (c == '@' || c == '$') {
        // A $ followed by a non-word character takes one more character, or two when that
        // character is a minus with another after it: "$!" and "$-w". The loop below then adds any
        // word characters and @ signs.
        if (c == '$' && j < end && !isWordChar(text.charAt(j))) {
          // $!, $;, $-w: a special global
          j += text.charAt(j) == '-' && j + 1 < end ? 2 : 1;
        }
        while (j < end && (text.charAt(j) == '@' || Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
          j++;
        }
        // "@@x" is tCVAR because its second character is @; "@x" and a lone "@" are tIVAR;
        // everything that starts with $ is tGVAR.
        type = c == '$' ? tGVAR : j > i + 1 && text.charAt(i + 1) == '@' ? tCVAR : tIVAR;
      }
      else if (c == ':' && j < end && (Character.isLetter(text.charAt(j)) || text.charAt(j) == '_') && (i == 0 || !isWordChar(text.charAt(i - 1)))) {
        // :name
        while (j < end && isWordChar(text.charAt(j))) {
          j++;
        }
        // One trailing ?, ! or = joins the symbol, so ":name=" and ":valid?" are single tokens;
        // because of the check on the character before the colon, "a:b" does not start a symbol.
        j += j < end && "?!=".indexOf(text.charAt(j)) >= 0 ? 1 : 0;
        type = tSYMBOL;
      }
      else if (Character.isDigit(c)) {
        // Any run of letters, digits and underscores that starts with a digit is one tINTEGER, so
        // "1_000" and "0x1F" are single tokens; a dot ends the run, so "2.5" yields three tokens.
        while (j < end && (Character.isLetterOrDigit(text.charAt(j)) || text.charAt(j) == '_')) {
          j++;
        }
        type = tINTEGER;
      }
      else {
        type = TokenType.BAD_CHARACTER;
        // The first table entry that matches wins; with no match j stays at i + 1 and the
        // character keeps BAD_CHARACTER.
        for (Map.Entry<String, IElementType> entry : PUNCTUATION.entrySet()) {
          if (startsWith(text, i, end, entry.getKey())) {
            j = i + entry.getKey().length();
            type = entry.getValue();
            break;
          }
        }
        // "::" becomes tCOLON3 at the start of the text or after a character that is neither a
        // word character nor a closing bracket: "Foo::Bar" and "a()::B" keep tCOLON2, while "
        // ::Bar" gets tCOLON3.
        if (type == tCOLON2 && (i == 0 || !isWordChar(text.charAt(i - 1)) && ")]}".indexOf(text.charAt(i - 1)) < 0)) {
          // ::Name: from the top
          type = tCOLON3;
        }
      }
      tokens.add(createLeaf(type, i, j));
      i = j;
    }
    return tokens;
  }

  /**
   * Chooses the leaf class by type. White space and the two comment types get their PSI classes,
   * so code that tests for PsiComment or white space, such as the formatter's parse check,
   * recognises them; every other type becomes a plain leaf.
   */
  @NotNull
  public static TreeElement createLeaf(@NotNull final IElementType type, final int start, final int end) {
    final TreeElement leaf = type == TokenType.WHITE_SPACE ? new PsiWhiteSpaceImpl()
                             : type == TLINE_COMMENT || type == TBLOCK_COMMENT ? new PsiCommentImpl(type) : new LeafPsiElement(type);
    leaf.setRange(start, end);
    return leaf;
  }

  // spaces and tabs
  private static boolean isSpace(final CharSequence text, final int i, final int end) {
    // A "\r" is a space only when no "\n" follows it, which leaves "\r\n" to the line-end branch;
    // "\n" itself is never a space here.
    final char c = text.charAt(i);
    return c == ' ' || c == '\t' || c == '\f' || c == '\r' && !(i + 1 < end && text.charAt(i + 1) == '\n');
  }

  private static boolean isWordChar(final char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }

  private static int lineEnd(final CharSequence text, int i, final int end) {
    while (i < end && text.charAt(i) != '\n' && text.charAt(i) != '\r') {
      i++;
    }
    return i;
  }

  private static boolean startsWith(final CharSequence text, final int i, final int end, final String prefix) {
    return i + prefix.length() <= end && text.subSequence(i, i + prefix.length()).toString().equals(prefix);
  }
}
