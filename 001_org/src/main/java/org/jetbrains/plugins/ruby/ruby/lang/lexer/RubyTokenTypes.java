/*
 * Declares every Ruby leaf type as a shared IElementType whose debug name is its field name and
 * whose language is Ruby. RubyTokenScanner assigns most of them from the text. The tree builder
 * swaps in a few by context (substitution ends, binary * and &). Other code compares leaves with
 * these constants by identity, so each one must stay a single shared instance. The token set at
 * the end groups the three operator-assignment types.
 */
package org.jetbrains.plugins.ruby.ruby.lang.lexer;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

/**
 * The token types of Ruby: the leaves of the syntax tree.
 */
public interface RubyTokenTypes {
  // keywords
  IElementType kALIAS = new IElementType("kALIAS", RubyLanguage.INSTANCE);
  /**
   * The word "and"; the symbol "&&" is the separate type tANDOP, so code that handles both must
   * test for both.
   */
  IElementType kAND = new IElementType("kAND", RubyLanguage.INSTANCE);
  IElementType kBEGIN = new IElementType("kBEGIN", RubyLanguage.INSTANCE);
  /**
   * The scanner gives this type to "BEGIN" and kBEGIN to "begin", because its keyword table is
   * case-sensitive.
   */
  IElementType kBEGIN_UPPER = new IElementType("kBEGIN_UPPER", RubyLanguage.INSTANCE);
  IElementType kBREAK = new IElementType("kBREAK", RubyLanguage.INSTANCE);
  IElementType kCASE = new IElementType("kCASE", RubyLanguage.INSTANCE);
  IElementType kCLASS = new IElementType("kCLASS", RubyLanguage.INSTANCE);
  IElementType kDEF = new IElementType("kDEF", RubyLanguage.INSTANCE);
  /**
   * Matched with its question mark, "defined?", because the scanner takes a trailing ? into the
   * word before it looks up keywords.
   */
  IElementType kDEFINED = new IElementType("kDEFINED", RubyLanguage.INSTANCE);
  IElementType kDO = new IElementType("kDO", RubyLanguage.INSTANCE);
  IElementType kELSE = new IElementType("kELSE", RubyLanguage.INSTANCE);
  IElementType kELSIF = new IElementType("kELSIF", RubyLanguage.INSTANCE);
  IElementType kEND = new IElementType("kEND", RubyLanguage.INSTANCE);
  IElementType kEND_UPPER = new IElementType("kEND_UPPER", RubyLanguage.INSTANCE);
  IElementType kENSURE = new IElementType("kENSURE", RubyLanguage.INSTANCE);
  IElementType kFALSE = new IElementType("kFALSE", RubyLanguage.INSTANCE);
  IElementType kFOR = new IElementType("kFOR", RubyLanguage.INSTANCE);
  IElementType kIF = new IElementType("kIF", RubyLanguage.INSTANCE);
  IElementType kIN = new IElementType("kIN", RubyLanguage.INSTANCE);
  IElementType kMODULE = new IElementType("kMODULE", RubyLanguage.INSTANCE);
  IElementType kNEXT = new IElementType("kNEXT", RubyLanguage.INSTANCE);
  IElementType kNIL = new IElementType("kNIL", RubyLanguage.INSTANCE);
  IElementType kNOT = new IElementType("kNOT", RubyLanguage.INSTANCE);
  IElementType kOR = new IElementType("kOR", RubyLanguage.INSTANCE);
  IElementType kREDO = new IElementType("kREDO", RubyLanguage.INSTANCE);
  IElementType kRESCUE = new IElementType("kRESCUE", RubyLanguage.INSTANCE);
  IElementType kRETRY = new IElementType("kRETRY", RubyLanguage.INSTANCE);
  IElementType kRETURN = new IElementType("kRETURN", RubyLanguage.INSTANCE);
  IElementType kSELF = new IElementType("kSELF", RubyLanguage.INSTANCE);
  IElementType kSUPER = new IElementType("kSUPER", RubyLanguage.INSTANCE);
  IElementType kTHEN = new IElementType("kTHEN", RubyLanguage.INSTANCE);
  IElementType kTRUE = new IElementType("kTRUE", RubyLanguage.INSTANCE);
  IElementType kUNDEF = new IElementType("kUNDEF", RubyLanguage.INSTANCE);
  IElementType kUNLESS = new IElementType("kUNLESS", RubyLanguage.INSTANCE);
  IElementType kUNTIL = new IElementType("kUNTIL", RubyLanguage.INSTANCE);
  IElementType kWHEN = new IElementType("kWHEN", RubyLanguage.INSTANCE);
  IElementType kWHILE = new IElementType("kWHILE", RubyLanguage.INSTANCE);
  IElementType kYIELD = new IElementType("kYIELD", RubyLanguage.INSTANCE);
  IElementType k__FILE__ = new IElementType("k__FILE__", RubyLanguage.INSTANCE);
  IElementType k__LINE__ = new IElementType("k__LINE__", RubyLanguage.INSTANCE);
  IElementType k__ENCODING__ = new IElementType("k__ENCODING__", RubyLanguage.INSTANCE);

  // names, numbers and literal text
  IElementType tIDENTIFIER = new IElementType("tIDENTIFIER", RubyLanguage.INSTANCE);
  /**
   * A name that starts with a lower-case letter or an underscore and ends in ? or !, such as
   * "empty?" or "save!".
   */
  IElementType tFID = new IElementType("tFID", RubyLanguage.INSTANCE);
  /**
   * Any non-keyword word with an upper-case first letter, even one that ends in ? or !.
   */
  IElementType tCONSTANT = new IElementType("tCONSTANT", RubyLanguage.INSTANCE);
  /**
   * "@" and the name after it, as one token.
   */
  IElementType tIVAR = new IElementType("tIVAR", RubyLanguage.INSTANCE);
  /**
   * "@@" and the name after it; the scanner tells it from tIVAR by the second character.
   */
  IElementType tCVAR = new IElementType("tCVAR", RubyLanguage.INSTANCE);
  /**
   * "$" and a name, or a special global such as "$!" or "$-w".
   */
  IElementType tGVAR = new IElementType("tGVAR", RubyLanguage.INSTANCE);
  /**
   * The scanner gives this type to every run of letters, digits and underscores that starts with a
   * digit, such as "1_000" or "0x1F".
   */
  IElementType tINTEGER = new IElementType("tINTEGER", RubyLanguage.INSTANCE);
  IElementType tFLOAT = new IElementType("tFLOAT", RubyLanguage.INSTANCE);
  IElementType tSTRING_CONTENT = new IElementType("tSTRING_CONTENT", RubyLanguage.INSTANCE);
  /**
   * A colon, a name and one optional trailing ?, ! or =, when the colon does not follow a word
   * character.
   */
  IElementType tSYMBOL = new IElementType("tSYMBOL", RubyLanguage.INSTANCE);
  IElementType tHEREDOC_CONTENT = new IElementType("tHEREDOC_CONTENT", RubyLanguage.INSTANCE);
  // a heredoc's terminator: here it is the last line of the heredoc's content
  IElementType tHEREDOC_END = new IElementType("tHEREDOC_END", RubyLanguage.INSTANCE);
  IElementType tHEREDOC_INDENTED_END = new IElementType("tHEREDOC_INDENTED_END", RubyLanguage.INSTANCE);
  // the colon that starts a symbol: here it is a part of the symbol
  IElementType tSYMBEG = new IElementType("tSYMBEG", RubyLanguage.INSTANCE);

  // punctuation and operators
  IElementType tLPAREN = new IElementType("tLPAREN", RubyLanguage.INSTANCE);
  IElementType tRPAREN = new IElementType("tRPAREN", RubyLanguage.INSTANCE);
  IElementType tLBRACK = new IElementType("tLBRACK", RubyLanguage.INSTANCE);
  IElementType tRBRACK = new IElementType("tRBRACK", RubyLanguage.INSTANCE);
  IElementType tLBRACE = new IElementType("tLBRACE", RubyLanguage.INSTANCE);
  /**
   * The tree builder turns the last "}" of an expression substitution into tEXPR_SUBST_END; other
   * closing braces stay tRBRACE.
   */
  IElementType tRBRACE = new IElementType("tRBRACE", RubyLanguage.INSTANCE);
  IElementType tCOMMA = new IElementType("tCOMMA", RubyLanguage.INSTANCE);
  IElementType tSEMICOLON = new IElementType("tSEMICOLON", RubyLanguage.INSTANCE);
  IElementType tDOT = new IElementType("tDOT", RubyLanguage.INSTANCE);
  IElementType tDOT2 = new IElementType("tDOT2", RubyLanguage.INSTANCE);
  IElementType tDOT3 = new IElementType("tDOT3", RubyLanguage.INSTANCE);
  IElementType tCOLON = new IElementType("tCOLON", RubyLanguage.INSTANCE);
  /**
   * The scanner keeps this type for "::" after a word character or a closing bracket, and gives
   * tCOLON3 everywhere else.
   */
  IElementType tCOLON2 = new IElementType("tCOLON2", RubyLanguage.INSTANCE);
  // :: at the start of a constant's path
  IElementType tCOLON3 = new IElementType("tCOLON3", RubyLanguage.INSTANCE);
  IElementType tQUESTION = new IElementType("tQUESTION", RubyLanguage.INSTANCE);
  /**
   * A lone "="; the longer operators that start with it, such as "==", "=>" and "=~", are matched
   * first.
   */
  IElementType tASSGN = new IElementType("tASSGN", RubyLanguage.INSTANCE);
  IElementType tASSOC = new IElementType("tASSOC", RubyLanguage.INSTANCE);
  IElementType tLAMBDA = new IElementType("tLAMBDA", RubyLanguage.INSTANCE);
  IElementType tPIPE = new IElementType("tPIPE", RubyLanguage.INSTANCE);
  /**
   * The scanner marks every "*" this way; inside a binary expression the tree builder replaces it
   * with tSTAR2.
   */
  IElementType tSTAR = new IElementType("tSTAR", RubyLanguage.INSTANCE);
  IElementType tPOW = new IElementType("tPOW", RubyLanguage.INSTANCE);
  /**
   * Every "&" from the scanner; inside a binary expression the tree builder replaces it with
   * tAMPER2.
   */
  IElementType tAMPER = new IElementType("tAMPER", RubyLanguage.INSTANCE);
  // * and & between two operands; tSTAR and tAMPER splat and pass blocks
  IElementType tSTAR2 = new IElementType("tSTAR2", RubyLanguage.INSTANCE);
  IElementType tAMPER2 = new IElementType("tAMPER2", RubyLanguage.INSTANCE);
  IElementType tPLUS = new IElementType("tPLUS", RubyLanguage.INSTANCE);
  IElementType tMINUS = new IElementType("tMINUS", RubyLanguage.INSTANCE);
  IElementType tDIV = new IElementType("tDIV", RubyLanguage.INSTANCE);
  IElementType tPERC = new IElementType("tPERC", RubyLanguage.INSTANCE);
  IElementType tLT = new IElementType("tLT", RubyLanguage.INSTANCE);
  IElementType tGT = new IElementType("tGT", RubyLanguage.INSTANCE);
  IElementType tLEQ = new IElementType("tLEQ", RubyLanguage.INSTANCE);
  IElementType tGEQ = new IElementType("tGEQ", RubyLanguage.INSTANCE);
  IElementType tEQ = new IElementType("tEQ", RubyLanguage.INSTANCE);
  /**
   * "===", matched before "==" and "=".
   */
  IElementType tEQQ = new IElementType("tEQQ", RubyLanguage.INSTANCE);
  IElementType tNEQ = new IElementType("tNEQ", RubyLanguage.INSTANCE);
  IElementType tMATCH = new IElementType("tMATCH", RubyLanguage.INSTANCE);
  IElementType tNMATCH = new IElementType("tNMATCH", RubyLanguage.INSTANCE);
  IElementType tCMP = new IElementType("tCMP", RubyLanguage.INSTANCE);
  IElementType tANDOP = new IElementType("tANDOP", RubyLanguage.INSTANCE);
  IElementType tOROP = new IElementType("tOROP", RubyLanguage.INSTANCE);
  /**
   * A lone "!"; "!=" and "!~" have their own types, and a "!" that ends a name belongs to that
   * name.
   */
  IElementType tNOT = new IElementType("tNOT", RubyLanguage.INSTANCE);
  IElementType tTILDE = new IElementType("tTILDE", RubyLanguage.INSTANCE);
  IElementType tXOR = new IElementType("tXOR", RubyLanguage.INSTANCE);
  IElementType tLSHFT = new IElementType("tLSHFT", RubyLanguage.INSTANCE);
  IElementType tRSHFT = new IElementType("tRSHFT", RubyLanguage.INSTANCE);
  IElementType tOR_OP_ASGN = new IElementType("tOR_OP_ASGN", RubyLanguage.INSTANCE);
  IElementType tAND_OP_ASGN = new IElementType("tAND_OP_ASGN", RubyLanguage.INSTANCE);
  IElementType tEXPR_SUBST_BEG = new IElementType("tEXPR_SUBST_BEG", RubyLanguage.INSTANCE);
  /**
   * Made by the tree builder for the one-character "}" that ends an expression substitution node.
   */
  IElementType tEXPR_SUBST_END = new IElementType("tEXPR_SUBST_END", RubyLanguage.INSTANCE);
  /**
   * Shared by every compound assignment that has no type of its own, such as "+=", "<<=" and
   * "**=", so the operator has to be read from the token's text.
   */
  IElementType tOP_ASGN = new IElementType("tOP_ASGN", RubyLanguage.INSTANCE);

  // line ends and comments
  IElementType tEOL = new IElementType("tEOL", RubyLanguage.INSTANCE);
  // a backslash that continues the line, with its line end
  IElementType tLINE_CONTINUATION = new IElementType("tLINE_CONTINUATION", RubyLanguage.INSTANCE);
  /**
   * From "#" to the end of its line, without the line break; the scanner makes these
   * PsiCommentImpl leaves.
   */
  IElementType TLINE_COMMENT = new IElementType("TLINE_COMMENT", RubyLanguage.INSTANCE);
  /**
   * From "=begin" at a line start through the end of the "=end" line; also a PsiCommentImpl leaf.
   */
  IElementType TBLOCK_COMMENT = new IElementType("TBLOCK_COMMENT", RubyLanguage.INSTANCE);

  /**
   * Lets one membership test cover "||=", "&&=" and every tOP_ASGN operator.
   */
  TokenSet tOP_ASGNS = TokenSet.create(tOP_ASGN, tOR_OP_ASGN, tAND_OP_ASGN);
}
