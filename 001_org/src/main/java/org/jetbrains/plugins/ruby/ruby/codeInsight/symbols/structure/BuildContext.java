package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

/**
 * One build of a file's symbols, handed on to the call types that add to it; the call types here keep nothing in it.
 */
public class BuildContext {
}
