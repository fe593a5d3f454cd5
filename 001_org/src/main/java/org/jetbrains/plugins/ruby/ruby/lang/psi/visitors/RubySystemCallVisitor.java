package org.jetbrains.plugins.ruby.ruby.lang.psi.visitors;

/**
 * The base of visitors that walk Ruby code as it runs.
 */
public class RubySystemCallVisitor extends RubyElementVisitor {
}
