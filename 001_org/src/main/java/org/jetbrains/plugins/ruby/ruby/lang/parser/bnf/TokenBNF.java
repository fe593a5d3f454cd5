package org.jetbrains.plugins.ruby.ruby.lang.parser.bnf;

import com.intellij.psi.tree.TokenSet;

import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;

/**
 * Sets of Ruby tokens, by the part they play.
 */
public interface TokenBNF extends RubyTokenTypes {
  // keywords that follow a statement and make it a modifier statement
  TokenSet kMOD_RESWORDS = TokenSet.create(kIF, kUNLESS, kWHILE, kUNTIL, kRESCUE);
  TokenSet tSTRING_TOKENS = TokenSet.create(tSTRING_CONTENT);
  // the text of a regexp literal is string content in this tree
  TokenSet tREGEXP_TOKENS = TokenSet.create(tSTRING_CONTENT);
  // no token of this tree is a word list's own: %w() lists are arrays of strings
  TokenSet tWORDS_TOKENS = TokenSet.create();
  TokenSet tEXPR_SUBT_TOKENS = TokenSet.create(tEXPR_SUBST_BEG, tEXPR_SUBST_END);
  TokenSet tLBRACES = TokenSet.create(tLBRACE);
  TokenSet tLBRACKS = TokenSet.create(tLBRACK);
  TokenSet tLPARENS = TokenSet.create(tLPAREN);
  TokenSet tPIPES = TokenSet.create(tPIPE);
  TokenSet tDOT_OR_COLON = TokenSet.create(tDOT, tCOLON2);
  // | stays out: it also closes block variables
  TokenSet tBINARY_OPS = TokenSet.create(tPLUS, tMINUS, tSTAR2, tDIV, tPERC, tPOW, tLT, tGT, tLEQ, tGEQ, tEQ, tEQQ, tNEQ, tMATCH,
                                         tNMATCH, tCMP, tANDOP, tOROP, tAMPER2, tXOR, tLSHFT, tRSHFT, tDOT2, tDOT3);
  TokenSet tASSGNS = tOP_ASGNS;
  TokenSet tUNARY_OPS = TokenSet.create(tNOT, tTILDE, kNOT);
}
